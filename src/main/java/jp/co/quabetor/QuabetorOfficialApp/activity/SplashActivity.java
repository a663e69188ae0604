package jp.co.quabetor.QuabetorOfficialApp.activity;

/**
 * The app's start when it is started again from inside (the wallet dialog): the same version
 * check as the launcher, which hands its extras on to the top screen.
 */
public class SplashActivity extends VersionCheckActivity {
}
