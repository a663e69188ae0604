/*
 * Shows the detail screen for one parcel-tracking inquiry result. initScreen reads the launching
 * intent's extras, parses the inquiry XML, and keeps either the outward or the inward detail. From
 * that detail it fills the header, the latest-status message and one inflated row per event of the
 * selected tab's group. It then configures the footer buttons and a double-tap gesture on the
 * header logo. Row buttons start a network lookup of office info that opens OfficeDetailActivity
 * with request code 0; result code 91 unwinds the screens, and result code 2 saves a local history
 * entry.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.helper.ActivityHelper;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiConstants;
import jp.co.quabetor.QuabetorOfficialApp.api.request.OfficeInfoParams;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ErrorDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail.InquiryDetailGroup;
import jp.co.quabetor.QuabetorOfficialApp.inquiry.InquiryParser.InquiryResponse.InquiryDetail.InquiryDetailGroup.InquiryEvent;
import jp.co.quabetor.QuabetorOfficialApp.model.InquiryHistory;
import jp.co.quabetor.QuabetorOfficialApp.parser.InquiryParserFactory;
import jp.co.quabetor.QuabetorOfficialApp.type.ServiceType;
import jp.co.quabetor.QuabetorOfficialApp.util.InquiryInfoUtil;
import jp.co.quabetor.QuabetorOfficialApp.util.DeviceInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.view.HistoryItemView;

/**
 * お問い合わせ結果詳細画面.
 *
 */
public class InquiryResultDetailActivity 
 extends InquiryBaseActivity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{
	public static final String TAG = "InquiryResultDetailActivity";
	
	static{
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}
	
	/** 追跡結果. */
	private InquiryResponse inquiryResponse;
	
	/** 解析済み詳細情報. */
	private InquiryDetail detailInfo;
	
	/** 対外問合番号. */
	String inquiryNumber;
	
	/** 問い合わせメモ. */
	private String inquiryMemo;
	
	/** タブ番号. */
	private int tabNo;
	
	/** 往路復路. */
	private boolean isOutward = true;
	
	/** 遷移元クラス名. */
	String fromClassName;
	
	/** マイお問い合わせからの遷移か. */
	private boolean isMyInquiry = false;
	
	/** 持込店ボタンの表示可否. */
	private boolean enableReceiveShop = false;
	
	/** ジェスチャ検出. */
	GestureDetector gestureDetector;
	
	/**
	 * One HistoryItemView per inflated event row, in display order. It stays null if initScreen
	 * finishes before parsing, which is why onDestroy checks it before walking it.
	 */
	private List<HistoryItemView> historyViews;
	
	/**
	 * Set true by onKeyDown for the back key and reset to false by onResume. It is read only by
	 * isCloseRequest in byBackKey mode.
	 */
	private boolean backKeyPressed = false;

	@Override
	protected final InquiryDetail getDetailInfo() {
		// Returns whichever detail initScreen chose from isOutward, or null if initScreen finished
		// early.
		return detailInfo;
	}
	
	@Override
	protected final void initScreen() {
		// Runs from onCreate after setContentView, so every findViewById here resolves against the
		// inquiry_result_detail layout. inquiryXml, searchDate, enableUpdateSearchDate,
		// luggageType and noticeType are fields of the base class.
		Intent intent = getIntent();
		inquiryXml = intent.getStringExtra("inquiry_xml");
		inquiryNumber = intent.getStringExtra("inquiry_number");
		inquiryMemo = intent.getStringExtra("inquiry_memo");
		tabNo = intent.getIntExtra("tab_no", 0);
		isOutward = intent.getBooleanExtra("is_outward", true);
		fromClassName = intent.getStringExtra("from_class_name");
		enableUpdateSearchDate = intent.getBooleanExtra(
				"enable_update_search_date", true);
		isMyInquiry = intent.getBooleanExtra("is_myinquiry", false);
		enableReceiveShop = intent.getBooleanExtra("enable_receive_shop", false);
		luggageType = intent.getIntExtra("luggage_type", 0);
		noticeType = intent.getStringExtra("notice_type");
		
		// A null XML reaches the final else branch and an empty one finishes here; both skip all
		// parsing and view setup.
		if (inquiryXml != null) {
			if (inquiryXml.equals("")) {
				finish();
				return;
			}
			// 解析処理.
			InquiryParser xmlParser = InquiryParserFactory
					.create(inquiryXml);
			// The search time is taken as epoch milliseconds just before parsing. onActivityResult
			// later copies it into the saved InquiryHistory.
			searchDate = new Date().getTime();
			inquiryResponse = xmlParser.parse(inquiryNumber);
			
			// 各種解析済み情報の退避
			detailInfo = isOutward ? inquiryResponse.outwardDetail : inquiryResponse.inwardDetail;
			Map<String, Object> detailInfoMap = detailInfo.getValues();

			// ヘッダーイメージ変更 MAIL対応.
			ImageView img = (ImageView) findViewById(R.id.list_header);
			// Only the "MAILSVC" service code replaces the header image; any other code keeps the
			// layout's default.
			if(inquiryResponse.serviceTypeCode.equals("MAILSVC")){
				img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.list_header_mail));
			}
			
			ActivityHelper.bindDetail(detailInfoMap);

			// 最終状況メッセージと直送表示.
			String lastDescription = StringUtils.nullToEmpty((String)detailInfoMap.get("LastDescriptionMessage"));
			String lastDescriptionEx = StringUtils.nullToEmpty((String)detailInfoMap.get("LastDescriptionMessage3"));
			String directDeliveryFlag = detailInfo.getValue("DirectDeliveryFlag");
			TextView showInfoTxt = (TextView) findViewById(R.id.LastDescriptionMessage3);
			TextView showInfoTxt2 = (TextView) findViewById(R.id.LastDescriptionMessage3_DirectDelivery);
			if (!StringUtils.isEmpty(directDeliveryFlag) && directDeliveryFlag.equals("1")) {
				if (lastDescription.equals("")) {
					showInfoTxt.setVisibility(View.GONE);
				} else {
					showInfoTxt.setText(lastDescription);
					showInfoTxt.setVisibility(View.VISIBLE);
				}
				if (lastDescriptionEx.equals("")) {
					showInfoTxt2.setVisibility(View.GONE);
				} else {
					showInfoTxt2.setText(lastDescriptionEx);
					showInfoTxt2.setVisibility(View.VISIBLE);
				}
			} else {
				if (lastDescription.equals("") && lastDescriptionEx.equals("")) {
					showInfoTxt.setVisibility(View.GONE);
				} else {
					showInfoTxt.setText(lastDescription + lastDescriptionEx);
					showInfoTxt.setVisibility(View.VISIBLE);
				}
				showInfoTxt2.setVisibility(View.GONE);
			}

			// 履歴への保存引数のチェック.
			boolean notSaveHistory = !intent.getBooleanExtra("enable_save_history", true);
			if (notSaveHistory) {
				loadHistory();
			}
			
			// 履歴行Viewの保持リストの初期化.
			historyViews = new ArrayList<HistoryItemView>();
			

					  // 選択タブのグループのイベント一覧.
					final List<InquiryEvent> events = ((InquiryDetailGroup) detailInfo.getGroups().get(tabNo)).events;
					
					// 配達実績セクションのイベント数分ループ処理.
					LinearLayout historyLayout = (LinearLayout) findViewById(R.id.HistoryInformation);
                    int cnt = events.size();
                    
					if (cnt > 0) {
						// Each event inflates its own row with attachToRoot false, then adds it
						// explicitly, so rows appear in the same order as the event list.
						for (int pos = 0; pos < cnt; ++pos) {
							// A final copy of the index, so the click listener below reads the
							// same event later.
							final int position = pos;

							// イベント行.
							LayoutInflater inflater = LayoutInflater.from(
		            	                			      getApplicationContext());
                          LinearLayout historyEventView =
                          (LinearLayout) inflater.inflate(R.layout.inquiry_result_detail_item, historyLayout, false);			
							historyLayout.addView(historyEventView);
							
							// イベント情報のバインド.
							Map<String, Object> eventInfoMap = events.get(pos).getValues();
							ActivityHelper.bindEvent(historyEventView, eventInfoMap);
							

							// 営業所コードが無い場合は営業所詳細を非表示.
					            String showInfoMessage = events.get(pos).getValue("InformationCenterCode");
                                
					            // The empty branch is intentional: a non-empty center code leaves
					            // the office-detail button as laid out, while a null or empty code
					            // hides it.
					            if(showInfoMessage != null && !showInfoMessage.equals("")){
					            }else{
					            	query(historyEventView, R.id.show_office_detail).visibility(View.GONE);
					            }
							
							
							// 最終行かどうか.
							boolean last = (pos == (cnt - 1));
							historyViews.add(new HistoryItemView(this, historyEventView, last));
							
							// 最終行で持込店表示可の場合はボタンを表示.
							if(last && enableReceiveShop){
								query(historyEventView, R.id.show_receive_shop).visibility(View.VISIBLE);
							}
                               
					            // 営業所詳細の表示.
								query(historyEventView, R.id.show_office_detail).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										requestOfficeDetail(events.get(position).getValues());
									}
								});

							// 持込店検索ボタンをクリックした場合のイベント.
							query(historyEventView, R.id.show_receive_shop).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									InquiryInfoUtil.goReceiveSearchActivity(InquiryResultDetailActivity.this,
											detailInfo, tabNo, fromClassName);
								}
							});

							
						}
						
					} else {
						// ■配達実績レコードがない場合
						ImageView footerImage = (ImageView) findViewById(R.id.history_information_footer);
							
						// With no events, the footer image's top margin is set to zero. The
						// LayoutParams object is edited in place and then set again so that the
						// change is applied.
						LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) footerImage.getLayoutParams();
						mlp.topMargin = 0;
							
						footerImage.setLayoutParams(mlp);
					}
					

                    // The history section is made visible on the main thread after a delay of 400 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							
							findViewById(R.id.HistoryInformation).setVisibility(View.VISIBLE);
							
						}
                    }, 400);
                    
					// 再お届け系ボタンの分岐処理.
					ImageView redelivery = (ImageView) findViewById(R.id.footer_redelivery_btn);
					ImageView change_schedule = (ImageView) findViewById(R.id.footer_change_schedule_btn);
					if (intent.getBooleanExtra("enable_redelivery", false)) {
						redelivery.setEnabled(true);
						redelivery.setVisibility(View.VISIBLE);
						change_schedule.setVisibility(View.GONE);
					} else if (intent.getBooleanExtra("enable_change_schedule", false)) {
						change_schedule.setEnabled(true);
						change_schedule.setVisibility(View.VISIBLE);
						redelivery.setVisibility(View.GONE);
					} else {
						redelivery.setVisibility(View.GONE);
						change_schedule.setVisibility(View.VISIBLE);
						change_schedule.setEnabled(false);
					}

					// 配達完了メール通知ボタンの制御
					ImageView alert_button = (ImageView) findViewById(R.id.footer_email_notification_btn);
					// The notification button is disabled unless DeliveredMailFlag is exactly "1";
					// otherwise it is left in its layout state and never enabled here.
					String flag = detailInfo.getDeliveryInfo().getValue("DeliveredMailFlag");
					if (StringUtils.isEmpty(flag) || !flag.equals("1")) {
						alert_button.setEnabled(false);
					}


					// Must run after inquiryResponse and detailInfo are assigned, because it reads
					// both.
					setupDetailExButton();
                    
					//共通部分の処理.
					setupBackButton();

					

					// ジェスチャ定義。
					gestureDetector = new GestureDetector(this);
					// touchリスナーにviewをセットして、ジェスチャーイベントをこのviewのリスナーで実行する。
					findViewById(R.id.header_logo).setOnTouchListener(
							new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									return gestureDetector.onTouchEvent(event);
								}
							});
					
					//マイお問い合わせからの遷移であれば、ローカル履歴保存ボタンの調整。
					if(isMyInquiry){
						query(R.id.footer_save_history_btn).image(R.drawable.btn_save_local_history_button_one3rd);
					}
					
		} else {
			// 空データの時は処理中断
			finish();
		}
	}
	
	/** ダブルタップで画面を閉じる. */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Returns result code 91 with the source class name. onActivityResult in this class reacts
		// to 91 by closing as well, so the code can unwind a stack of these screens.
		Intent intent = new Intent();
		intent.putExtra("from_class_name", this.fromClassName);
		setResult(91, intent);
		finish();
		// Called after finish so the closing uses no enter animation and slide_close_exit as the
		// exit.
		overridePendingTransition(0, R.anim.slide_close_exit);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Taking the down event keeps the rest of the gesture coming to the non-clickable header.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * isCloseRequest の判定種別.
	 */
	protected static final class CloseModes {

		/** 戻るキー押下済みかで判定. */
		public static final int byBackKey  = 1;

		/** 読込状態で判定. */
		public static final int byLoadState = 2;

		private static final int[] codes = {
			byBackKey, byLoadState};

		protected CloseModes() {
		}

	}

	/**
	 * 画面を閉じてよいかを判定する.
	 */
	protected final boolean isCloseRequest(int mode) {
		// Mode byBackKey allows closing only before the back key was pressed, and byLoadState only
		// while super.isLoaded() is false. Any other mode always allows closing.
		synchronized (this) {
			if (mode == CloseModes.byBackKey) {
				return !backKeyPressed;
			}
			if (mode == CloseModes.byLoadState) {
				return !super.isLoaded();
			}
			return true;
		}
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		// The layout must be set before initScreen, which looks up its views.
		super.onCreate(bundle);
		setContentView(R.layout.inquiry_result_detail);
		initScreen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears any progress dialog left from a request made before pausing, and forgets a back
		// press from before the pause.
		dismissProgress();
		backKeyPressed = false;
	}

	@Override
	public void onBackPressed() {
		// Skipping when already finishing avoids a second finish and transition, for example right
		// after a double tap.
		if(!isFinishing()){
			if ((0x5f & 0x7f) * 62 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
				return;
			}
			finish();
			overridePendingTransition(0, R.anim.slide_close_exit);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The back key is recorded first. While super.isLoaded() is true, byLoadState returns
			// false and the key is consumed so the screen stays; otherwise the key goes to
			// super.onKeyDown.
			backKeyPressed = true;
			if (!isCloseRequest(CloseModes.byLoadState)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final boolean isLoaded() {
		return super.isLoaded();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request 2 with RESULT_OK saves history and returns without calling super. Request 0 with
		// code 91 closes this screen too. Every other combination falls through to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				
			// ローカル履歴追加時.
			case 2:
				// The status is read back from the LastDescription TextView as already bound,
				// rather than from the parsed map.
				String slipNumber = PhoneNumberFormatter.formatPhoneNumber(inquiryNumber);
					
					InquiryHistory inquiryHistory = new InquiryHistory();
					inquiryHistory.status = (String) ((TextView) findViewById(R.id.LastDescription))
							.getText();
					inquiryHistory.isDelivered = InquiryInfoUtil.readDelivered(inquiryResponse);
					inquiryHistory.serviceTypeCode = InquiryInfoUtil.readServiceTypeCode(inquiryResponse);
		            inquiryHistory.productName = InquiryInfoUtil.readProductName(inquiryResponse);
					inquiryHistory.inquiryMemo = inquiryMemo;
					inquiryHistory.searchDate = searchDate;
					inquiryHistory.slipNumber = slipNumber;
					inquiryHistory.response = inquiryXml;
					
					// The entry is saved before the confirmation dialog (type 2) is requested.
					inquiryHistory.save();
					
					// 保存完了ダイアログを表示.
					DialogData popup = new DialogData();
					popup.setMessage(getString(R.string.str_popmsg_saved));
					popup.setPositiveButton(getString(R.string.str_ok));
					popup.setType(2);
					requestShowDialog(popup);
					
					return;

				default:
					break;
			}
		} else if (resultCode == 91) {
			switch (requestCode) {
			case 0:
				// Forwards 91 without extras, unlike onDoubleTap, which adds from_class_name.
				setResult(91);
				finish();
				overridePendingTransition(0, R.anim.slide_close_exit);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	// メモリ解放
	@Override
	public void onDestroy() {
		// Walks the rows to stop each one's background thread (interrupting it only if it isn't
		// already interrupted) and to handle its timer. The list is then cleared before
		// super.onDestroy.
		if (historyViews != null) {
			for (Iterator<HistoryItemView> iterator = historyViews.iterator(); iterator
					.hasNext();) {
				if ((0xdf & 0x7f) * 47 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
					break;
				}
				HistoryItemView holder = iterator.next();
				if (holder.thread != null) {
					if (holder.thread.isInterrupted() == false)
						holder.thread.interrupt();
				}

				if (holder.timer != null
						&& (0x366 & 0x7f) * 43 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
					holder.timer.cancel();
				}

			}
			this.historyViews.clear();
		}

		super.onDestroy();
	}

	@Override
	protected final int getTabNo() {
		return tabNo;
	}

	/**
	 * 戻るボタンの処理.
	 */
	@Override
	protected final void setupBackButton() {
		super.setupBackButton();
		query(R.id.back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected final InquiryResponse getInquiryResponse() {
		return inquiryResponse;
	}

	@Override
	protected final String getSlipNumber() {
		// Formats the raw inquiry number for display and saving; the same formatting is used when
		// history is saved.
		return PhoneNumberFormatter.formatPhoneNumber(inquiryNumber);
	}

	@Override
	protected final String getDigitsNumber() {
		// Removes hyphens, so "1234-5678" becomes "12345678"; getTrackingNumber returns the same
		// value.
		return inquiryNumber.replace("-", "");
	}
	
	@Override
	protected final String getTrackingNumber() {
		return getDigitsNumber();
	}    
	
	@Override
	protected final String getInquiryMemo() {
		return inquiryMemo;
	}
	
	@Override
	protected final void finishToTop() {
		// When opened from My Inquiry, super.finishToTop is never called. The search state is
		// cleared and finish is notified only while not loaded; in both cases the method returns
		// here.
		if(isMyInquiry){
			// マイお問い合わせから遷移し読込中でない場合は状態をクリアして終了を通知する.
			if(!super.isLoaded()){
				clearSearchState();
				notifyFinish();
			}
			return;
		}
		super.finishToTop();
	}

	/**
	 * 営業所詳細画面へ遷移する.
	 */
	private void startOfficeDetail(HashMap map, boolean searchDriver) {
		// The office result map travels as a Serializable. search_driver is added only when true,
		// so the receiver sees either true or no key.
		Bundle bundle = new Bundle();
		bundle.putSerializable("result_map", map);
		bundle.putString("from_class_name", fromClassName);
		if (searchDriver) {
			bundle.putBoolean("search_driver", true);
		}
		Intent intent = new Intent(getApplicationContext(), OfficeDetailActivity.class);
		intent.putExtras(bundle);
		// Request code 0 pairs with the result-91 handling in onActivityResult.
		startActivityForResult(intent, 0);
	}

	/**
	 * イベントの営業所情報を取得して営業所詳細画面へ遷移する.
	 */
	private void requestOfficeDetail(Map map) {
		// Without a network connection, an error dialog is shown and no request is made.
		if (!DeviceInfo.isNetworkConnected(this)) {
			DialogData popup = new DialogData();
			popup.setTitle(getString(R.string.str_poptitle_transfer_err));
			popup.setMessage(getString(R.string.str_popmsg_transfer_err));
			popup.setPositiveButton(getString(R.string.str_ok));
			popup.setType(2);
			requestShowDialog(popup);
			dismissProgress();
			return;
		}
		final ProgressDialog dialog = ProgressDialogFactory.createProgressDialog(this, 0);
		String centerCode = StringUtils.nullToEmpty((String) map.get("InformationCenterCode"));
		String employCode = StringUtils.nullToEmpty((String) map.get("InformationEmployCode"));
		// A non-empty employee code marks the lookup as a driver search, which is passed on to the
		// detail screen.
		final boolean searchDriver = StringUtils.isNotEmpty(employCode);
		String date = StringUtils.nullToEmpty((String) map.get("Date"));
		// Slashes are removed from the date, so "12/34" becomes "1234"; an empty date stays empty.
		String dateDigits = StringUtils.isNotEmpty(date) ? date.replace("/", "") : date;
		// Both callbacks dismiss the progress dialog first; success opens the detail screen and
		// failure shows an error dialog.
		final ApiCall request = ApiCall.create(new OfficeInfoParams(centerCode, employCode, dateDigits),
				new ApiCall.SuccessCallback<HashMap>() {
					@Override
					public void onSuccess(HashMap result) {
						dialog.dismiss();
						startOfficeDetail(result, searchDriver);
					}
				},
				new ApiCall.ApiErrorListener() {
					@Override
					public void onError(ApiConstants.ApiName type, ApiConstants.ConnectionErrorType category, int code,
							String message, List details) {
						dialog.dismiss();
						showApiError(type, category, code, message, details);
					}
				});
		// The cancel listener is wired before show and execute, so cancelling the dialog also
		// cancels the request.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				request.cancel();
			}
		});
		dialog.show();
		request.execute();
	}

	/**
	 * 通信エラーのダイアログを表示する.
	 */
	private void showApiError(ApiConstants.ApiName type, ApiConstants.ConnectionErrorType category, int code, String message, List details) {
		// Dismisses any base-class progress dialog before showing the error dialog built from the
		// API failure details.
		dismissProgress();
		requestShowDialog(ErrorDialogFactory.createErrorDialog(this, type, category, code, message, details));
	}

	/**
	 * id1〜id3 付きURLのパラメータを現在日時から付け替える.
	 */
	private static String buildTrackingUrl(String url) {
		// Only a URL carrying id1 and id2 query parameters can be rewritten; any other URL, or one
		// whose rebuild throws, is returned as passed.
		Uri uri = Uri.parse(url);
		if (uri.getQueryParameter("id1") != null) {
			if (uri.getQueryParameter("id2") != null) {
				int e = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.e;
				if (e + 305 == (e + 71) << 2 && (uri.getQueryParameter("id3") != null
						|| (0x266 & 0x7f) * 37 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D)) {
					// id1 becomes a string of digits built from the current local Calendar fields.
					// id2 is that number modulo 7: for digits 1234, id2 is 1234 % 7 = 2.
					StringBuilder builder = new StringBuilder();
					Calendar calendar = Calendar.getInstance();
					builder.append(calendar.get(Calendar.YEAR));
					int month = calendar.get(Calendar.MONTH) + 1;
					int pad = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.f;
					if (month < pad && (0x32c & 0x7f) * 13
							< MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
						builder.append(0);
					}
					builder.append(month);
					int day = calendar.get(Calendar.DATE);
					if (day < pad) {
						builder.append(0);
					}
					builder.append(day);
					int hour = calendar.get(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K);
					int l = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L;
					if (hour < pad && l + 57 == (l + 3) << 2) {
						builder.append(0);
					}
					builder.append(hour);
					int minute = calendar.get(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q);
					int a = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a;
					if (minute < pad && a + 257 == (a + 35) << 2) {
						builder.append(0);
					}
					builder.append(minute);
					int second = calendar.get(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M);
					int h = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h;
					if (second < pad && h + 457 == (h + 67) << 2) {
						builder.append(0);
					}
					String timestamp = builder.append(second).toString();
					long value = Long.parseLong(timestamp);
					try {
						// clearQuery drops every original parameter, so only number, tracno, id1,
						// id2 and id3 remain, in that order.
						url = uri.buildUpon().clearQuery()
								.appendQueryParameter("number", uri.getQueryParameter("number"))
								.appendQueryParameter("tracno", uri.getQueryParameter("tracno"))
								.appendQueryParameter("id1", timestamp)
								.appendQueryParameter("id2", String.valueOf(value % 7L))
								.appendQueryParameter("id3", uri.getQueryParameter("id3")).build().toString();
					} catch (Exception ex) {}
				}
			}
		}
		return url;
	}

	/**
	 * 詳細ボタンの表示制御を行う.
	 *
	 * <ul>
	 *   <li>国際貨物情報アドレスがある場合、ボタンを表示する.
	 *   <li>それ以外はサービス種別ごとの条件で表示・非表示とする.
	 * </ul>
	 */
	private void setupDetailExButton() {
		final String serviceTypeCode = inquiryResponse.serviceTypeCode;
		final String trckngNmbr = detailInfo.getValue("TrackingNumber");
		// serviceTypeCode must name a ServiceType constant, or Enum.valueOf throws
		// IllegalArgumentException.
		final ServiceType serviceType = ServiceType.valueOf(serviceTypeCode);
		final String intrnlKargoInformationAddress = detailInfo.getValue("InternationalCargoInformationAddress");
		
		boolean visible = false;
		boolean packageInfo = false;
		switch (serviceType) {
		case TAKKYU:
			// 宅急便
			break;
		case ROUNDT:
			break;
		case EXPRESS: {
			// A missing or non-numeric PackageCount stays 0 and hides the button; "3" shows it
			// with package info.
			int packageCount = 0;
			try {
				packageCount = Integer.parseInt(detailInfo.getValue("PackageCount"));
			} catch (NumberFormatException e) {
			}
			if (packageCount != 0) {
				visible = true;
				packageInfo = true;
			}
			break;
		}
		case UPSSVC:
			// UPS always uses package info, but the button is shown only when a tracking number is
			// present.
			visible = trckngNmbr != null && !trckngNmbr.equals("");
			packageInfo = true;
			break;
		default:
			// その他
			break;
		}
		
		// An international cargo address overrides the service rules: the button is shown and
		// opens that URL instead of package info.
		if (intrnlKargoInformationAddress != null && !intrnlKargoInformationAddress.equals("")) {
			// 海外扱いの場合
			visible = true;
			packageInfo = false;
		}
		
		setDetailExVisibility(visible);
		final boolean isPackageInfo = packageInfo;
		query(R.id.detail_ex).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The mode is fixed when the listener is created; the URL is rebuilt on each
				// click, so id1 reflects the click time.
				if (isPackageInfo) {
					showPackageDetail(serviceType);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(buildTrackingUrl(intrnlKargoInformationAddress))));
				}
			}
		});
	}

	private void setDetailExVisibility(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		query(R.id.detail_ex).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

}
