/*
 * Turns API failures and status codes into DialogData objects that describe a dialog's title,
 * message, buttons, button action codes, dialog type and extra value. createErrorDialog is the
 * main entry point and branches on the connection error type. API errors go on to
 * buildDialogForSystemError, which handles status -1, status 1 and a login-check code itself and
 * otherwise hands off to buildDialogForRequest. That method picks a per-API builder by ApiName;
 * each builder returns a dialog only for the codes it recognizes and null otherwise, and a null
 * becomes a generic system error dialog whose message and button action depend on the API name.
 * Every member is static, and strings are read from the Context's resources at call time.
 */
package jp.co.quabetor.QuabetorOfficialApp.dialog;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.util.Arrays;
import java.util.List;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.model.ApiErrorInfo;
import jp.co.quabetor.QuabetorOfficialApp.response.Response;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;

/**
 * エラーメッセージ種別によるダイアログ情報の生成処理を行うクラス。.
 */
public final class ErrorDialogFactory {
    /**
     * バックスラッシュ付の改行制御文字を改行制御文字に戻す。.
     *
     * @param message メッセージ
     * @return 改行制御文字を戻したメッセージ
     */
    public static String unescapeControlChars(String message) {
        // A null message passes through unchanged. Each replace turns a two-character sequence (a
        // backslash followed by n, r or t) into the matching control character, so a server text
        // "Line1\\nLine2" becomes two lines. createErrorDialog runs this on every message before
        // any branching.
        if (message != null) {
            message = message.replace("\\n", "\n");
            message = message.replace("\\r", "\r");
            message = message.replace("\\t", "\t");
        }
        return message;
    }

    /**
     * 領収書発行時のダイアログ情報を生成する。.
     *
     * @param apiStatus APIステータス
     * @return ダイアログ情報
     */
    private static DialogData createInvoiceDialog(int apiStatus) {
        // Only status 3 yields a dialog, and it carries just a dialog type with no title, message
        // or buttons. Any other status returns null, so buildDialogForRequest shows its generic
        // system error dialog instead.
        if (apiStatus == 3) {
            DialogData result = new DialogData();
            result.setDialogType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
            return result;
        }
        return null;
    }

    /**
     * ステータスコードに応じたダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param apiStatus APIステータス
     * @return ダイアログ情報
     */
    public static DialogData buildStatusCodeDialog(Context context, int apiStatus) {
        // Unlike the builders below, this never returns null: every status gets a dialog.
        DialogData result = new DialogData();
        // Statuses -8, -6 and -2 share the transfer error wording. Every other value, including 0
        // and positive ones, gets the transfer status wording.
        switch (apiStatus) {
            case -8:
            case -6:
            case -2:
                result.setTitle(context.getString(R.string.str_poptitle_transfer_err));
                result.setMessage(context.getString(R.string.str_popmsg_transfer_err));
                break;
            default:
                result.setTitle(context.getString(R.string.str_poptitle_transfer_status_err));
                result.setMessage(context.getString(R.string.str_popmsg_transfer_status_err));
                break;
        }
        // Both branches end with a single OK button whose press and cancel both report action code
        // 6.
        result.setPositiveButton(context.getString(R.string.str_ok));
        result.setPositiveAction(6);
        result.setCancelAction(6);
        return result;
    }

    /**
     * ログイン時の入力エラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return ログイン時の入力エラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildLoginInputErrorDialog(Context context, String errorCd) {
        // The array is rebuilt on every call and checked through Arrays.asList.
        // buildModifiedLoginDialog holds the same five codes.
        String[] loginInputErrorCodes = {
                "ERROR_REQUIRED_KURONEKO_ID",
                "ERROR_INVALID_KURONEKO_ID",
                "ERROR_REQUIRED_CUSTOMER_PASSWORD",
                "ERROR_INVALID_PASSWORD",
                "ERROR_LOGIN_FAILED",
        };

        // List.contains compares with equals and accepts null, so a null code simply fails to
        // match and the method returns null.
        if (Arrays.asList(loginInputErrorCodes).contains(errorCd)) {
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_loginwarning));
            result.setPositiveButton(context.getString(R.string.str_ok));
            // Positive action 0 is set and no cancel action is, unlike the status and network
            // dialogs, which pass 6 for both.
            result.setPositiveAction(0);
            return result;
        }
        return null;
    }

    /**
     * メモのエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @param infoMsg 詳細メッセージ
     * @return メモのエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildMemoErrorDialog(Context context, String errorCd, String infoMsg) {
        // Here errorCd is the code of the first error item and infoMsg is the API's top-level
        // message, as buildDialogForSystemError passes them down. The branches are tested in order
        // and the first match wins.
        if ("ERROR_OVER_BYTE_LENGTH_SEND_MEMO".equals(errorCd)
                || "ERROR_OVER_BYTE_LENGTH_RECEIVE_MEMO".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_textinput_memolen_error2));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;

        } else if ("ERROR_INVALID_SRC_ZIP_CD".equals(errorCd)
                || "W_NOT_ZIP".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_w_notzip));
            result.setPositiveButton(context.getString(R.string.str_ok));
            // The zip branch is the only one in this method that sets both the positive and the
            // cancel action, both to 6.
            result.setPositiveAction(6);
            result.setCancelAction(6);
            return result;

        } else if ("ERROR_HAIKAN_PUSH_EXIST".equals(errorCd)) {
            // Neither a positive nor a cancel action is set here, so whatever DialogData holds by
            // default applies.
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_push_exist));
            result.setPositiveButton(context.getString(R.string.str_ok));
            return result;

        } else if ("ERROR_DENWAKU".equals(errorCd)
                || "ERROR_STATUS".equals(errorCd)
                || "ERROR_HAIKAN_EXIST".equals(errorCd)) {
            // For these three codes the server's own message is shown, but only when it is
            // non-empty. An empty or null message falls through to the null return, which the
            // caller turns into the generic system error dialog.
            if (StringUtils.isNotEmpty(infoMsg)) {
                DialogData result = new DialogData();
                result.setMessage(infoMsg);
                result.setPositiveButton(context.getString(R.string.str_ok));
                return result;
            }
        }

        return null;
    }

    /**
     * 領収書照会のエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @param invoiceErrCodes 領収書照会時のエラーコード群
     * @return 領収書照会のエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildInvoiceErrorDialog(
            Context context, String errorCd, List<ApiErrorInfo.InfoItem> invoiceErrCodes) {
        // sb collects every item's message, one per line, including items whose code is in no
        // group. flag records which input-field groups the codes belong to.
        StringBuilder sb = new StringBuilder();
        int flag = 0;
        // An empty list leaves flag at 0, so the method moves on to the errorCd checks.
        for (int i = 0, count = invoiceErrCodes.size(); i < count; i++) {
            // Each item's code decides its group and its message is appended regardless.
            ApiErrorInfo.InfoItem errInfo = invoiceErrCodes.get(i);
            String errCode = errInfo.code;
            String errMsg = errInfo.message;

            // A newline goes before every message except the first, so messages "A", "B" and "C"
            // join as "A\nB\nC" with no trailing newline.
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(errMsg);
            // The else-if chain puts each item in at most one group, checked in the order
            // destination, sender, baggage, date, mail. Example: items coded ERROR_INVALID_DST_TEL
            // and ERROR_PAST_DAY_SHIP_DATE give flag 0x0100 | 0x0800 = 0x0900.
            if (Arrays.asList(ErrorCodeLists.dstErrorCodes).contains(errCode)) {
                flag |= 0x0100;

            } else if (Arrays.asList(ErrorCodeLists.srcErrorCodes).contains(errCode)) {
                flag |= 0x0200;

            } else if (Arrays.asList(ErrorCodeLists.baggageErrorCodes).contains(errCode)) {
                flag |= 0x0400;

            } else if (Arrays.asList(ErrorCodeLists.dateErrorCodes).contains(errCode)) {
                flag |= 0x0800;

            } else if (Arrays.asList(ErrorCodeLists.mailErrorCodes).contains(errCode)) {
                flag |= 0x1000;
            }
        }

        // Any recognized field code takes priority over errorCd: the combined message and the flag
        // bits are returned. The errorCd checks below run only when no item matched a group.
        if (flag != 0) {
            DialogData result = new DialogData();
            // Dialog type 3 marks this field-error dialog; buildAlternativeIdNotFoundDialog also
            // uses type 3, with no text.
            result.setDialogType(3);
            result.setTitle(context.getString(R.string.str_poptitle_invoice_err));
            result.setMessage(sb.toString());
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            // The flag goes out boxed as the dialog's extra value, so the receiver can test bits
            // 0x0100 through 0x1000 to find which field groups failed.
            result.setExtra(Integer.valueOf(flag));
            return result;

        } else if ("ERROR_NOT_MY_INFO_RESERVE".equals(errorCd)
                || "NOT_NOW_RESERVE_INFO".equals(errorCd)
                || "UNMATCH_STATUS_RESERVE_INFO".equals(errorCd)) {

            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_invoice_update));
            result.setMessage(context.getString(R.string.str_popmsg_invoice_update));
            result.setPositiveButton(context.getString(R.string.str_ok));
            // Action 7 is used for both OK and cancel; no other place in this class uses that
            // code.
            result.setPositiveAction(7);
            result.setCancelAction(7);
            return result;

        } else if ("ERROR_NOT_FOUND_RESERVE_INFO".equals(errorCd)
                || "NOT_FOUND_RESERVE_INFO".equals(errorCd)) {

            // These two not-found codes use action 0 here. buildInvoiceListErrorDialog and
            // buildReserveErrorDialog show the same message with other action codes.
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_not_found_reserve_info));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;

        } else if ("ERROR_OVER_LIMIT_DATE_RESERVE_INFO".equals(errorCd)) {

            // An expired reservation gets its own title and message, with positive action 0 and no
            // cancel action.
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_invoice_expired));
            result.setMessage(context.getString(R.string.str_popmsg_invoice_expired));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;

        } else if ("ERROR_REQ_ANY_MY_PAGE_SESSION_RESERV_PWD".equals(errorCd)) {

            // This code gets the invoice id title and message with positive action 0; any code not
            // handled above returns null.
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_invoice_id));
            result.setMessage(context.getString(R.string.str_popmsg_invoice_id));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }

        return null;
    }

    /**
     * APIコンポーネント種別に応じたダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param apiName APIコンポーネント
     * @param apiStatus APIステータス
     * @param errorCd エラーコード
     * @param infoMsg 詳細メッセージ
     * @param invoiceErrCodes 領収書照会時のエラーコード群
     * @return ダイアログ情報
     */
    private static DialogData buildDialogForRequest(
            Context context,
            ApiConstants.ApiName apiName,
            int apiStatus,
            String errorCd,
            String infoMsg,
            List<ApiErrorInfo.InfoItem> invoiceErrCodes) {

        // result stays null unless a builder recognizes the code, and the fallback after the
        // switch relies on that.
        DialogData result = null;

        // For the API names isSpecialRequest accepts, an empty DialogData is returned at once,
        // before any builder or the system error fallback runs.
        if (isSpecialRequest(apiName)) {
            return new DialogData();
        }

        // Each case routes to exactly one builder. API names with no case fall to default and then
        // to the fallback below.
        switch (apiName) {

            case LOGIN:
                result = buildLoginInputErrorDialog(context, errorCd);
                break;

            case SECOND_AUTH_LOGIN:
                result = buildSecondAuthErrorDialog(context, errorCd);
                break;

            case NYAN_PAY_LOGIN:
                result = buildModifiedLoginDialog(context, errorCd);
                break;

            case INVOICE_CREATE:
                // The invoice-create branch looks at the status, not at the error code.
                result = createInvoiceDialog(apiStatus);
                break;

            case ADD_ADDRESS_PAGE:
                // ADD_ADDRESS_PAGE and ADD_TRANSFER_RESERVE use builders that recognize the same
                // two memo codes.
                result = buildSjisErrorDialog(context, errorCd);
                break;

            case ADD_TRANSFER_RESERVE:
                result = buildMemoLengthDialog(context, errorCd);
                break;

            case INVOICE_QR_CODE_CREATE:
            case INVOICE_QR_CODE_DOWNLOAD:
            case INVOICE_REGIST:
            case INVOICE_REGIST_CHECK:
            case INVOICE_UPDATE_CHECK:
            case INVOICE_UPDATE:
            case INVOICE_DELETE:
                // The full item list is passed because this builder inspects every item's code,
                // not just the first.
                result = buildInvoiceErrorDialog(context, errorCd, invoiceErrCodes);
                break;

            case INVOICE_LIST:
            case INVOICE_QR_CODE_INFO:
            case INVOICE_INFO:
                // For these three APIs an empty invoice list becomes a type-only dialog rather
                // than an error message.
                result = buildInvoiceListErrorDialog(context, errorCd);
                break;

            case T_SHOP_TEL_INQUIRY:
            case INSERT_ACTION_LOG:
                // Only the reserve-info not-found codes are recognized for these two APIs.
                result = buildReserveErrorDialog(context, errorCd);
                break;

            case T_SHOP_COND_ZIP_CODE:
                result = buildZipCodeErrorDialog(context, errorCd);
                break;

            case ALTERNATIVE_ID:
                result = buildAlternativeIdNotFoundDialog(context, errorCd);
                break;

            case NOTICE_SETTING_SEND:
            case CHANGE_RCV_SEND:
            case CHANGE_RCV:
            case CANCELLATION_RCV:
            case HOLIDAY_RCV:
            case DELIV_DAY_RCV_CHANGE_RCV:
            case DELIV_DAY_RCV_CANCELLATION_RCV:
            case DELIV_DAY_RCV_HOLIDAY_RCV:
            case DELIV_DAY_RCV_CHANGE_RCV_SEND:
            case DELIV_DAY_RCV_CANCELLATION_RCV_SEND:
            case DELIV_DAY_RCV_HOLIDAY_RCV_SEND:
                // infoMsg is read only by this builder; the others match on errorCd alone.
                result = buildMemoErrorDialog(context, errorCd, infoMsg);
                break;

            case MAGE_CODE:
                // This builder needs no Context because its dialog carries only a type.
                result = buildAlternativeIdDialog(errorCd);
                break;

            default:
                break;
        }

        // This fallback covers unrecognized codes and unhandled API names. It sets a system error
        // title, an API-specific message resource from getSystemErrorMessageId, and the
        // API-specific button code for both press and cancel.
        if (result == null) {
            result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_system_err));
            result.setMessage(context.getString(getSystemErrorMessageId(apiName)));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(getDialogButtonCode(apiName));
            result.setCancelAction(getDialogButtonCode(apiName));
        }

        return result;
    }

    /**
     * システムエラーのダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param apiName APIコンポーネント
     * @param apiStatus APIステータス
     * @param errorCd エラーコード
     * @param errMessages エラーコード群
     * @return ダイアログ情報
     */
    private static DialogData buildDialogForSystemError(
            Context context,
            ApiConstants.ApiName apiName,
            int apiStatus,
            String errorCd,
            List<ApiErrorInfo.InfoItem> errMessages) {

        // Only the first item's code is used for routing. A null list, an empty list or a null
        // first element leaves firstItem null.
        String firstItem = null;

        if (errMessages != null && !errMessages.isEmpty() && errMessages.get(0) != null) {
            firstItem = errMessages.get(0).code;
        }
        DialogData result;
        // Statuses -1 and 1 are decided here without looking at the error items. In these branches
        // errorCd holds the API message; it is replaced by a resource string where needed and set
        // as the dialog message at the end.
        if (apiStatus == -1) {
            result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_system_err));
            // Example: a status -1 answer for TRACKING_PARCEL shows the text of
            // str_popmsg_system_err_ope, whatever the server sent.
            errorCd = context.getString(getSystemErrorMessageId(apiName));
        } else if (apiStatus == 1) {
            result = new DialogData();
            // With status 1, a non-empty server message is shown under the maintenance title. An
            // empty one is replaced by the generic transfer status title and text.
            if (StringUtils.isNotEmpty(errorCd)) {
                result.setTitle(context.getString(R.string.str_poptitle_maintainance_err));
            } else {
                result.setTitle(context.getString(R.string.str_poptitle_transfer_status_err));
                errorCd = context.getString(R.string.str_popmsg_transfer_status_err);
            }
        } else if ("ERROR_LOGIN_CHECK".equals(firstItem)) {
            result = new DialogData();
            result.setDialogType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F);
            return result;
        } else {
            // Note the argument positions: the first item's code becomes the error code the
            // builders match on, and the API message becomes infoMsg. The return also bypasses the
            // shared tail below, since buildDialogForRequest sets its own buttons.
            return buildDialogForRequest(context, apiName, apiStatus, firstItem, errorCd, errMessages);
        }
        // This line is reached only from the -1 and 1 branches, each of which has set a title and
        // left errorCd holding the text to show.
        result.setMessage(errorCd);
        result.setPositiveButton(context.getString(R.string.str_ok));
        result.setPositiveAction(getDialogButtonCode(apiName));
        result.setCancelAction(getDialogButtonCode(apiName));
        return result;
    }

    /**
     * The dialog for a wallet page answer that reports an error, under the given dialog id.
     */
    public static DialogData createForResponse(Context context, Response response, String dialogId) {
        // The API name is fixed to ALTERNATIVE_ID and the error type to API_ERROR, so the answer
        // always goes through buildDialogForSystemError. ALTERNATIVE_ID's builder and its system
        // error message id then apply.
        DialogData result = createErrorDialog(context, ApiConstants.ApiName.ALTERNATIVE_ID,
                ApiConstants.ConnectionErrorType.API_ERROR, response.getErrorCode(), response.getMessage(),
                response.getErrorItems());
        // The id is set on whichever dialog comes back, including a type-only or empty one.
        result.setId(dialogId);
        return result;
    }

    /**
     * エラー種別によるダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param apiName APIコンポーネント
     * @param errorType システムエラー種別
     * @param status ステータス
     * @param message メッセージ
     * @param errMessages エラーコード群
     * @return ダイアログ情報
     */
    public static DialogData createErrorDialog(
            Context context,
            ApiConstants.ApiName apiName,
            ApiConstants.ConnectionErrorType errorType,
            int status,
            String message,
            List<ApiErrorInfo.InfoItem> errMessages) {

        // Unescaping first means every branch sees real line breaks, including the API_ERROR path
        // that may display this message.
        message = unescapeControlChars(message);
        DialogData result;
        // A null errorType matches none of these equals checks and lands in the final else, the
        // generic system error dialog.
        if (ApiConstants.ConnectionErrorType.CONNECTION_ERROR.equals(errorType)
                || ApiConstants.ConnectionErrorType.TIMEOUT.equals(errorType)) {

            // Reloadable screens get a yes/no choice: yes reports action 5, no reports 6, and
            // cancel reports the API's button code.
            if (isReloadableRequest(apiName)) {
                result = new DialogData();
                result.setTitle(context.getString(R.string.str_poptitle_transfer_err));
                result.setMessage(context.getString(R.string.str_poptitle_transfer_reload));
                result.setPositiveButton(context.getString(R.string.str_yes));
                result.setPositiveAction(5);
                result.setNegativeButton(context.getString(R.string.str_no));
                result.setNegativeAction(6);
                result.setCancelAction(getDialogButtonCode(apiName));
                return result;
            }

            result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_transfer_err));
            // MY_INQUIRY gets its own message plus a Cancel negative button; no negative action is
            // set for that button here.
            if (ApiConstants.ApiName.MY_INQUIRY.equals(apiName)) {
                result.setMessage(context.getString(R.string.str_popmsg_transfer_err_myinq));
                result.setNegativeButton(context.getString(R.string.str_cancel));
                result.setPositiveAction(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G);
            } else {
                result.setMessage(context.getString(R.string.str_popmsg_transfer_err));
                // Other APIs get the generic transfer error text, and both press and cancel use
                // the API's button code.
                result.setPositiveAction(getDialogButtonCode(apiName));
            }
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setCancelAction(getDialogButtonCode(apiName));

        } else if (ApiConstants.ConnectionErrorType.HTTP_ERROR.equals(errorType)) {

            // HTTP errors never use the server message, only resource strings.
            result = new DialogData();
            int msgId;
            int titleId;
            // Only the QR download API gets the QR title with the system error message. All other
            // APIs share the transfer status title and message.
            if (ApiConstants.ApiName.INVOICE_QR_CODE_DOWNLOAD.equals(apiName)) {
                titleId = R.string.str_poptitle_qr_download_err;
                msgId = R.string.str_popmsg_system_err;
            } else {
                titleId = R.string.str_poptitle_transfer_status_err;
                msgId = R.string.str_popmsg_transfer_status_err;
            }
            result.setTitle(context.getString(titleId));
            result.setMessage(context.getString(msgId));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(getDialogButtonCode(apiName));
            result.setCancelAction(getDialogButtonCode(apiName));

        } else if (ApiConstants.ConnectionErrorType.API_ERROR.equals(errorType)) {

            // This returns directly, so the shared return below is not used for API errors; status
            // and the unescaped message are handed on.
            return buildDialogForSystemError(context, apiName, status, message, errMessages);

        } else if (ApiConstants.ConnectionErrorType.CANCEL.equals(errorType)) {

            // A cancelled request gets no title or buttons. INVOICE_LIST additionally gets a
            // dialog type, and any other API gets an empty DialogData.
            if (ApiConstants.ApiName.INVOICE_LIST == apiName) {
                result = new DialogData();
                result.setDialogType(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G);
            } else {
                result = new DialogData();
            }

        } else {

            // This branch is reached for any other error type, including null.
            result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_system_err));
            result.setMessage(context.getString(getSystemErrorMessageId(apiName)));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(getDialogButtonCode(apiName));
            result.setCancelAction(getDialogButtonCode(apiName));
        }

        return result;
    }

    /**
     * APIコンポーネントがリクエスト個別処理のコンポーネントかを判定する。.
     *
     * @param apiName APIコンポーネント
     * @return リクエスト個別処理のコンポーネントの場合はtrue
     */
    private static boolean isSpecialRequest(ApiConstants.ApiName apiName) {
        // Reference comparison is enough for enum constants and returns false for a null apiName.
        return (ApiConstants.ApiName.INVOICE_DELETE == apiName)
                || (ApiConstants.ApiName.LOGOUT == apiName);
    }

    /**
     * 2次認証エラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 2次認証エラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildSecondAuthErrorDialog(Context context, String errorCd) {
        // Input failures and device or expiry failures get different titles and messages. Both use
        // positive action 0 and no cancel action, and codes in neither array return null.
        String[] secondAuthInputErrorCodes = {"ERROR_REQUIRED_SECOND_AUTH_PASSWORD", "ERROR_INVALID_SECOND_AUTH_PASSWORD", "ERROR_SECOND_AUTH_FAILED"};
        String[] secondAuthErrorCodes = {"ERROR_DEVICE_ID_NO_DATA", "ERROR_SECOND_AUTH_EXPIRED"};

        if (Arrays.asList(secondAuthInputErrorCodes).contains(errorCd)) {

            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_secondauth_inputwarning));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;

        } else if (Arrays.asList(secondAuthErrorCodes).contains(errorCd)) {

            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_login_err));
            result.setMessage(context.getString(R.string.str_popmsg_secondauth_authwarning));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }

        return null;
    }

    /**
     * ニャンペイ仮ID発行エラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param errorCd エラーコード
     * @return ニャンペイ仮ID発行エラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildAlternativeIdDialog(String errorCd) {
        // Only this one code is recognized; the dialog carries type 2 and nothing else.
        if ("ERROR_ALTERNATIVE_ID_CREATED".equals(errorCd)) {

            DialogData result = new DialogData();
            result.setDialogType(2);
            return result;
        }
        return null;
    }

    /**
     * APIコンポーネントが再読み込み可能なリクエストかを判定する。.
     *
     * @param apiName APIコンポーネント
     * @return 再読み込み可能なリクエストの場合はtrue
     */
    private static boolean isReloadableRequest(ApiConstants.ApiName apiName) {
        // NO_API is also listed, so a connection failure reported without a specific API name
        // still offers the reload choice.
        return ApiConstants.ApiName.MEMBERS_REMIND_PAGE == apiName
                || ApiConstants.ApiName.MEMBERS_REGIST_PAGE == apiName
                || ApiConstants.ApiName.LOGIN_WEB_REGIST_PAGE == apiName
                || ApiConstants.ApiName.FILL_MEMBERS_DATA_PAGE == apiName
                || ApiConstants.ApiName.MY_PAGE == apiName || ApiConstants.ApiName.CHANGE_RCV_PAGE == apiName || ApiConstants.ApiName.NOTICE_SETTING == apiName || ApiConstants.ApiName.CONTACT_US_PAGE == apiName
                || ApiConstants.ApiName.CARGO_PAGE == apiName || ApiConstants.ApiName.INFORMATION_PAGE == apiName || ApiConstants.ApiName.MY_PARCEL_LIST == apiName || ApiConstants.ApiName.WALLET_ONE_TIME == apiName
                || ApiConstants.ApiName.TO_MEMBER_ADDRESS_LIST_PAGE == apiName
                || ApiConstants.ApiName.FROM_MEMBER_ADDRESS_LIST_PAGE == apiName || ApiConstants.ApiName.SEARCH_GOLF_COURSE_PAGE == apiName
                || ApiConstants.ApiName.SEARCH_ADDRESS_PAGE == apiName || ApiConstants.ApiName.SEARCH_AIRPORT_PAGE == apiName || ApiConstants.ApiName.NO_API == apiName;
    }


    /**
     * APIコンポーネントに応じたダイアログのボタンコードを取得する。.
     *
     * @param apiName APIコンポーネント
     * @return ダイアログのボタンコード
     */
    private static int getDialogButtonCode(ApiConstants.ApiName apiName) {
        // Search and address-list screens and the two QR code APIs get 6, and INVOICE_LIST gets
        // its own constant. Every other name, including null, gets 0; for example
        // SEARCH_AIRPORT_PAGE gives 6 and LOGIN gives 0.
        int buttonCode;
        if (ApiConstants.ApiName.SEARCH_ADDRESS_PAGE != apiName
                && ApiConstants.ApiName.SEARCH_GOLF_COURSE_PAGE != apiName && ApiConstants.ApiName.SEARCH_AIRPORT_PAGE != apiName
                && ApiConstants.ApiName.FROM_MEMBER_ADDRESS_LIST_PAGE != apiName && ApiConstants.ApiName.TO_MEMBER_ADDRESS_LIST_PAGE != apiName
                && (ApiConstants.ApiName.INVOICE_QR_CODE_CREATE != apiName && ApiConstants.ApiName.INVOICE_QR_CODE_DOWNLOAD != apiName)) {
            if (ApiConstants.ApiName.INVOICE_LIST == apiName) {
                buttonCode = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
            } else {
                buttonCode = 0;
            }

        } else {
            buttonCode = 6;
        }
        return buttonCode;
    }

    /**
     * 代替IDのエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 代替IDのエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildAlternativeIdNotFoundDialog(Context context, String errorCd) {
        // The not-found code produces a type-only dialog (type 3) with no title, message or
        // buttons set.
        if ("ERROR_ALTERNATIVE_ID_NOT_FOUND".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setDialogType(3);
            return result;
        }

        // KMIDが別の端末で使用されている場合
        if ("ERROR_TERMINAL_USED_ANOTHER_KMID".equals(errorCd)) {
            // Action 6 is used for both press and cancel, the same code the search screens get
            // from getDialogButtonCode.
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.nyan_pay_error_alternative_id_not_found_title));
            result.setMessage(
                    context.getString(R.string.nyan_pay_error_terminal_used_another_kmid_msg));
            result.setPositiveButton(context.getString(R.string.str_ok));
            int buttonCode = 6;
            result.setPositiveAction(buttonCode);
            result.setCancelAction(buttonCode);
            return result;
        }

        return null;
    }

    /**
     * APIコンポーネント種別に応じたシステムエラーのメッセージIDを取得する。.
     *
     * @param apiName APIコンポーネント
     * @return メッセージID
     */
    private static int getSystemErrorMessageId(ApiConstants.ApiName apiName) {

        // The nine names listed here get the ope message, and GET_MEMBER_INFO2 gets the cus
        // message. Everything else, including null, gets the plain system error message.
        if (ApiConstants.ApiName.INIT_PROCESS != apiName && ApiConstants.ApiName.PARCEL_DETAIL != apiName
                && ApiConstants.ApiName.TRACKING_PARCEL != apiName && ApiConstants.ApiName.MY_PARCEL_LIST != apiName
                && ApiConstants.ApiName.MY_PARCEL_REGISTER != apiName && ApiConstants.ApiName.MY_PARCEL_DELETE != apiName
                && ApiConstants.ApiName.MY_PARCEL_MEMO_UPD != apiName
                && ApiConstants.ApiName.ALTERNATIVE_ID != apiName && ApiConstants.ApiName.WALLET_ONE_TIME != apiName) {

            if (ApiConstants.ApiName.GET_MEMBER_INFO2 == apiName) {
                return R.string.str_popmsg_system_err_cus;
            } else {
                return R.string.str_popmsg_system_err;
            }

        } else {
            return R.string.str_popmsg_system_err_ope;
        }
    }

    /**
     * ログインエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return ログイン時の入力エラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildModifiedLoginDialog(Context context, String errorCd) {
        // Matches the same five codes as buildLoginInputErrorDialog but shows a different message
        // and sets no title.
        String[] loginInputErrorCodes = {
                "ERROR_REQUIRED_KURONEKO_ID",
                "ERROR_INVALID_KURONEKO_ID",
                "ERROR_REQUIRED_CUSTOMER_PASSWORD",
                "ERROR_INVALID_PASSWORD",
                "ERROR_LOGIN_FAILED",
        };

        if (Arrays.asList(loginInputErrorCodes).contains(errorCd)) {
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_modified_loginwarning));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }
        return null;
    }

    /**
     * 文字列チェックエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 文字列チェックエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildSjisErrorDialog(Context context, String errorCd) {
        // Only two codes are recognized. Both use the input error title, positive action 0 and no
        // cancel action.
        if ("ERROR_NOT_SJIS_MY_NMT_MEM".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_textinput_invalid_character_error));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        } else if ("ERROR_OVER_BYTE_LENGTH_MY_NMT_MEM".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_textinput_memo_over_length));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }
        return null;
    }

    /**
     * メモのエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return メモのエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildMemoLengthDialog(Context context, String errorCd) {
        // Recognizes the same two codes and builds the same dialogs as buildSjisErrorDialog.
        if ("ERROR_NOT_SJIS_MY_NMT_MEM".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_textinput_invalid_character_error));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        } else if ("ERROR_OVER_BYTE_LENGTH_MY_NMT_MEM".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_input_err));
            result.setMessage(context.getString(R.string.str_popmsg_textinput_memo_over_length));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }
        return null;
    }

    /**
     * 領収書照会のエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 領収書照会のエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildInvoiceListErrorDialog(Context context, String errorCd) {
        DialogData result;
        // An empty invoice list is reported as a type-only dialog (type 2); this check comes
        // before the reserve-info codes.
        if ("NOT_FOUND_INVOICE_LIST".equals(errorCd)) {
            result = new DialogData();
            result.setDialogType(2);
            return result;
        }

        if ("ERROR_NOT_FOUND_RESERVE_INFO".equals(errorCd)
                || "NOT_FOUND_RESERVE_INFO".equals(errorCd)) {

            result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_not_found_reserve_info));
            result.setPositiveButton(context.getString(R.string.str_ok));
            // For the same codes, buildInvoiceErrorDialog uses 0 and buildReserveErrorDialog uses
            // 6; this variant uses this constant for both press and cancel.
            int buttonCode = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L;
            result.setPositiveAction(buttonCode);
            result.setCancelAction(buttonCode);
            return result;
        }

        return null;
    }

    /**
     * 予約共通時のエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 予約共通時のエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildReserveErrorDialog(Context context, String errorCd) {
        // Same codes and message as in the invoice builders, but with action 6 for both press and
        // cancel.
        if ("ERROR_NOT_FOUND_RESERVE_INFO".equals(errorCd)
                || "NOT_FOUND_RESERVE_INFO".equals(errorCd)) {
            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_not_found_reserve_info));
            result.setPositiveButton(context.getString(R.string.str_ok));
            int buttonCode = 6;
            result.setPositiveAction(buttonCode);
            result.setCancelAction(buttonCode);
            return result;
        }
        return null;
    }

    /**
     * 郵便番号検索時のエラーかを判定して、ダイアログ情報を生成する。.
     *
     * @param context コンテキスト
     * @param errorCd エラーコード
     * @return 郵便番号検索時のエラーの場合はダイアログ情報、それ以外はnull
     */
    private static DialogData buildZipCodeErrorDialog(Context context, String errorCd) {
        // Five zip-code validation codes share one message and positive action 0.
        if ("ERROR_INVALID_DST_ZIP_CD".equals(errorCd)
                || "ERROR_INVALID_ITEMS_DST_ZIP_CD".equals(errorCd)
                || "ERROR_INVALID_SRC_ZIP_CD".equals(errorCd)
                || "ERROR_INVALID_ITEMS_SRC_ZIP_CD".equals(errorCd)
                || "ERROR_NOT_NUMERIC_SRCZIP_CD".equals(errorCd)) {

            DialogData result = new DialogData();
            result.setMessage(context.getString(R.string.str_popmsg_zipcd_err));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;

        } else if ("ERROR_NOT_AFTER_TO_DAY_SHIP_DATE".equals(errorCd)) {

            // A ship date before today gets its own title and message; any other code returns null
            // and triggers the system error fallback.
            DialogData result = new DialogData();
            result.setTitle(context.getString(R.string.str_poptitle_postday));
            result.setMessage(context.getString(R.string.str_popmsg_pastday));
            result.setPositiveButton(context.getString(R.string.str_ok));
            result.setPositiveAction(0);
            return result;
        }

        return null;
    }

    /**
     * 入力項目のエラーコードリスト
     */
    static final class ErrorCodeLists {
        /** 配達先のエラーコード群 */
        private static final String[] dstErrorCodes = {
                "ERROR_INVALID_DST_TEL", "ERROR_OVER_BYTE_DST_TEL", "ERROR_INVALID_DST_ZIP_CD",
                "ERROR_INVALID_ITEMS_DST_ZIP_CD", "ERROR_INVALID_ITEMS_DST_ADDRESS_1",
                "ERROR_NOT_WB_CHAR_DST_ADDRESS_2", "ERROR_NOT_WB_CHAR_DST_ADDRESS_3",
                "ERROR_NOT_WB_CHAR_DST_ADDRESS_4", "ERROR_NOT_WB_CHAR_DST_CO_NM",
                "ERROR_NOT_WB_CHAR_DST_DIV_NM", "ERROR_NOT_WB_CHAR_DST_LAST_NM",
                "ERROR_NOT_WB_CHAR_DST_FIRST_NM", "ERROR_NOT_WB_CHAR_DST_GOLF_LINKS_NM",
                "ERROR_NOT_WB_CHAR_DSTAIRPORT_NM", "ERROR_NOT_WB_CHAR_DST_AIRPORT_COUNTER_NM",
                "ERROR_NOT_WB_CHAR_FLIGHT_NUMBER"};
        /** 依頼主のエラーコード群 */
        private static final String[] srcErrorCodes = {
                "ERROR_INVALID_SRC_TEL", "ERROR_OVER_BYTE_LENGTH_SRC_TEL", "ERROR_INVALID_SRC_ZIP_CD",
                "ERROR_INVALID_ITEMS_SRC_ZIP_CD", "ERROR_INVALID_ITEMS_SRC_ADDRESS_1", "ERROR_NOT_WB_CHAR_SRC_ADDRESS_2",
                "ERROR_NOT_WB_CHAR_SRC_ADDRESS_3", "ERROR_NOT_WB_CHAR_SRC_ADDRESS_4", "ERROR_NOT_WB_CHAR_SRC_CO_NM",
                "ERROR_NOT_WB_CHAR_SRC_DIV_NM", "ERROR_NOT_WB_CHAR_SRC_LAST_NM", "ERROR_NOT_WB_CHAR_SRC_FIRST_NM"};
        /** 荷物情報のエラーコード群 */
        private static final String[] baggageErrorCodes = {
                "ERROR_INVALID_BAGG_DESC1", "ERROR_INVALID_BAGG_DESC2", "ERROR_INVALID_MLT2_BAGG_DESC",
                "ERROR_INVALID_MLT3_BAGG_DESC", "ERROR_INVALID_MLT4_BAGG_DESC", "ERROR_INVALID_MLT5_BAGG_DESC"};
        /** 日付のエラーコード群 */
        private static final String[] dateErrorCodes = {
                "ERROR_PAST_DAY_SHIP_DATE", "ERROR_INVALID_ITEMS_SHIP_DATE", "ERROR_DATE_ORDER_SHIP_DATE_DELIV_DATE",
                "ERROR_DATE_ORDER_SHIP_DATE_GOLF_PLAY_DATE", "ERROR_DATE_ORDER_SHIP_DATE_SKI_PLAY_DATE", "ERROR_DATE_ORDER_SHIP_DATE_BOARD_DATE",
                "ERROR_DATE_ORDER_SHIP_DATE_RT_SHIP_DATE", "ERROR_DATE_ORDER_SHIP_DATE_RT_DELIV_DATE", "ERROR_UNSUPPORTED_DELIV_DATE",
                "ERROR_UNSUPPORTED_DELIV_TIME", "ERROR_UNSUPPORTED_GOLF_PLAY_DATE", "ERROR_UNSUPPORTED_SKI_PLAY_DATE",
                "ERROR_UNSUPPORTED_STAY_DATE", "ERROR_UNSUPPORTED_BOARD_DATE", "ERROR_UNSUPPORTED_RT_DELIV_DATE", "ERROR_UNSUPPORTED_RT_DELIV_TIME"};
        /** メールアドレスのエラーコード群 */
        private static final String[] mailErrorCodes = {
                "ERROR_OVER_BYTE_LENGTH_YOTEI_MAILADDR", "ERROR_OVER_BYTE_LENGTH_RT_YOTEI_MAILADDR",
                "ERROR_OVER_BYTE_LENGTH_HAIKAN_MAILADDR", "ERROR_OVER_BYTE_LENGTH_RT_HAIKAN_MAILADDR", "ERROR_NOT_EMAIL_YOTEI_MAILADDR",
                "ERROR_NOT_EMAIL_HAIKAN_MAILADDR", "ERROR_NOT_EMAIL_RT_YOTEI_MAILADDR",
                "ERROR_NOT_EMAIL_RT_HAIKAN_MAILADDR"};

    }
}
