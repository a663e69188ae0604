/*
 * A mutable description of one dialog, read by CommonDialogFragment.build and the AndroidX
 * fragment in DialogFactory. Many setters are aliases that write the same field: every key setter
 * sets key and every data setter sets data. Each label or action setter goes to the positive,
 * negative or cancel slot its body writes. The getters decide which action an answer posts: list
 * items fall back to the type, the positive button to resultType and then type, while the negative
 * and cancel actions stay 0 unless set.
 */
package jp.co.quabetor.QuabetorOfficialApp.dialog;

/**
 * What a dialog shows and which action each of its answers posts back to the screen's
 * onDialogResponse, under the dialog's key. Action codes, the same on every screen: 0 nothing,
 * 2 later, 5 retry, 6 close (exit), 7 back to top, 8 log in, 9 go on as guest, 11 dial the number
 * in the data, 12 copy the text in the data, 13 store page, 14 don't show again (skip version).
 * <p>
 * The type is the dialog's kind. A dialog with neither title nor message shows nothing; its type
 * is then its action, posted at once ({@link #getAction()}). A button without its own action posts
 * the result type, else the type.
 */
public class DialogData {

    private String key;
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private int positiveAction;
    private int negativeAction;
    private int cancelAction;
    private int type;
    private int resultType;
    /**
     * Defaults to true; the fragments copy it to setCancelable and build uses it for touch
     * outside.
     */
    private boolean cancelable = true;
    private Object data;
    private String[] items;
    /**
     * Paired by index with items; when null, every item posts type with its index as data.
     */
    private int[] itemActions;

    public String getCallbackKey() {
        return key;
    }

    /**
     * Returns the same key as getCallbackKey; DialogFactory posts under this one.
     */
    public String getResponseType() {
        return key;
    }

    public void setCallbackKey(String key) {
        this.key = key;
    }

    public void setTag(String key) {
        this.key = key;
    }

    public void setDialogId(String key) {
        this.key = key;
    }

    public void setId(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveLabel() {
        return positiveLabel;
    }

    public void setPositiveLabel(String label) {
        this.positiveLabel = label;
    }

    public void setPositiveButton(String label) {
        this.positiveLabel = label;
    }

    public void setPositiveButtonText(String label) {
        this.positiveLabel = label;
    }

    public void setPositiveText(String label) {
        this.positiveLabel = label;
    }

    /**
     * Writes positiveLabel, the same as setPositiveLabel.
     */
    public void setSecondButtonText(String label) {
        this.positiveLabel = label;
    }

    public String getNegativeLabel() {
        return negativeLabel;
    }

    public void setNegativeLabel(String label) {
        this.negativeLabel = label;
    }

    public void setNegativeButton(String label) {
        this.negativeLabel = label;
    }

    public void setNegativeButtonText(String label) {
        this.negativeLabel = label;
    }

    public void setNegativeText(String label) {
        this.negativeLabel = label;
    }

    /**
     * Writes negativeLabel, the same as setNegativeLabel, as does setCancelButtonText below.
     */
    public void setButtonText(String label) {
        this.negativeLabel = label;
    }

    public void setCancelButtonText(String label) {
        this.negativeLabel = label;
    }

    public void setPositiveAction(int action) {
        this.positiveAction = action;
    }

    public void setPositiveButtonId(int action) {
        this.positiveAction = action;
    }

    public void setPositiveButtonType(int action) {
        this.positiveAction = action;
    }

    public void setPositiveId(int action) {
        this.positiveAction = action;
    }

    public void setPositiveCode(int action) {
        this.positiveAction = action;
    }

    /**
     * Writes positiveAction, the same as setPositiveAction.
     */
    public void setRequestCode(int action) {
        this.positiveAction = action;
    }

    /**
     * Writes positiveAction as well.
     */
    public void setSecondButtonResponse(int action) {
        this.positiveAction = action;
    }

    public void setNegativeAction(int action) {
        this.negativeAction = action;
    }

    public void setNegativeButtonId(int action) {
        this.negativeAction = action;
    }

    public void setNegativeButtonType(int action) {
        this.negativeAction = action;
    }

    public void setNegativeId(int action) {
        this.negativeAction = action;
    }

    public void setNegativeCode(int action) {
        this.negativeAction = action;
    }

    public int getCancelAction() {
        return cancelAction;
    }

    public void setCancelAction(int action) {
        this.cancelAction = action;
    }

    public void setCancelId(int action) {
        this.cancelAction = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDialogType(int type) {
        this.type = type;
    }

    public void setStyle(int type) {
        this.type = type;
    }

    public void setListStyle(int type) {
        this.type = type;
    }

    /**
     * Read only by getPositiveAction, as the fallback before type.
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns the same object as getData.
     */
    public Object getResponseData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUserData(Object data) {
        this.data = data;
    }

    public void setExtra(Object data) {
        this.data = data;
    }

    public void setOption(Object data) {
        this.data = data;
    }

    public String[] getItems() {
        return items;
    }

    /** A list dialog: labels and the action each posts, paired by position. */
    public void setItems(String[] items, int[] actions) {
        this.items = items;
        this.itemActions = actions;
    }

    /** A list dialog whose items post the dialog's type, with the item's position as data. */
    public void setItems(String[] items) {
        setItems(items, null);
    }

    public int getItemAction(int index) {
        if (itemActions == null) {
            return type;
        }
        // With item actions, a position past their end posts 0. Example: three items with actions
        // {5, 6} post 5, 6 and 0.
        return index < itemActions.length ? itemActions[index] : 0;
    }

    /** The data an item posts: its position when the items have no actions of their own. */
    public Object getItemData(int index) {
        // Example: without item actions, tapping the third item posts type with Integer 2; with
        // actions, it posts the dialog's data.
        return itemActions == null ? Integer.valueOf(index) : data;
    }

    /** The action posted when the dialog is requested: its type when it has nothing to show. */
    public int getAction() {
        // Null and empty strings count alike, and items are not looked at here.
        boolean empty = (title == null || title.isEmpty()) && (message == null || message.isEmpty());
        // Example: type 7 with no title or message gives 7; any title gives 0.
        return empty ? type : 0;
    }

    public int getResponseAction() {
        return getAction();
    }

    public int getPositiveAction() {
        if (positiveAction != 0) {
            return positiveAction;
        }
        // Example: positiveAction 0, resultType 0 and type 6 post 6; resultType 5 would post 5
        // instead.
        return resultType != 0 ? resultType : type;
    }

    public int getNegativeAction() {
        // No fallback: unset means 0.
        return negativeAction;
    }
}
