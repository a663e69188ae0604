/*
 * A header bar for the top screen that inflates its layout into itself, wires a login button that
 * starts LoginActivity and a top-left control that forwards clicks to a registered listener, and
 * chooses between showing the logged-in user's name and showing the login button. That choice is
 * recomputed only in updateLoginState, which runs at construction and after each setTitle call, so
 * the host must call it again when login state changes elsewhere.
 */
package jp.co.quabetor.QuabetorOfficialApp.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.activity.LoginActivity;
import jp.co.quabetor.QuabetorOfficialApp.util.AppPreferences;

/**
 * トップ画面用のヘッダ
 */
public class TopHeaderView extends RelativeLayout {

    /**
     * Null until setEventListener is called; top-left clicks do nothing while it is null.
     */
    HeaderEventListener listener;

    public TopHeaderView(Context context) {
        super(context);
        initViews();
    }

    public TopHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 画面を初期化する
     */
    private void initViews() {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.top_header, this);

        listener = null;

        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The cast below needs the view to be built with an Activity context; the login
                // result returns to that Activity with request code 0.
                Intent intent = new Intent(context, LoginActivity.class);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });

        ((TextView) findViewById(R.id.btn_topleft)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

        updateLoginState();
    }

    /**
     * ログインボタン・アイコンのアップデート
     */
    public final void updateLoginState() {
        Context mContext = getContext();
        String title = (String) ((TextView) findViewById(R.id.title)).getText();
        // An empty or null title counts as no title, which is the only case where the user name
        // may appear.
        boolean hasTitle = (title != null && !"".equals(title));
        View loginMessageBlock = findViewById(R.id.login_message_block);
        TextView loginMessage = (TextView) findViewById(R.id.login_message);

        // The name block needs both no title and a logged-in user, while the login button further
        // down depends on login state alone, so with a title set and logged in, neither is shown.
        if (!hasTitle && LoginChecker.isLoggedIn(mContext)) {
            loginMessage.setText(getUserName(mContext));
            loginMessageBlock.setVisibility(View.VISIBLE);
        } else {
            loginMessageBlock.setVisibility(View.GONE);
        }

        final Button buttonLogIn = (Button) findViewById(R.id.btn_login);
        if (LoginChecker.isLoggedIn(mContext)) {
            buttonLogIn.setVisibility(View.GONE);
        } else {
            buttonLogIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ユーザのフルネームを取得する
     * 
     * @param context コンテキスト
     */
    private static String getUserName(Context context) {
        final AppPreferences pref = new AppPreferences(context);
        // Family name comes first and the two parts are joined with no separator.
        return pref.readEncryptedString("user_last_name", null)
                + pref.readEncryptedString("user_first_name", null);
    }

    /**
     * 外部からの変更イベントを受け取るためのリスナを登録する
     * 
     * @param l リスナ
     */
    public void setEventListener(HeaderEventListener l) {
        listener = l;
    }

    /**
     * ヘッダ部のみ更新を行うためのイベントリスナ
     */
    public interface HeaderEventListener {
        /**
         * 変更イベントが発生したときの処理
         */
        abstract void onChanged();
    }

    /**
     * タイトル文字列をセットする
     * 
     * @param title タイトルに表示する文字列
     */
    public void setTitle(String title) {
        // Null is treated as empty, so clearing the title lets the user name show again.
        if (title == null) {
            title = "";
        }
        ((TextView) findViewById(R.id.title)).setText(title);
        // Recomputed here because the name block's visibility depends on the title just set.
        updateLoginState();
    }

}
