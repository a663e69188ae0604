/*
 * Collects up to five inquiry numbers, each with an optional memo, and sends them in one request
 * whose reply opens the multiple-result screen. Each of the five input areas can be filled by
 * typing, by a history pick or, where a camera is usable, by the reader screen; currentItemId
 * records which area a launched sub-screen belongs to until onActivityResult fills that area.
 * Typed numbers are reformatted whenever a box loses focus, and onPause and the Done key force
 * that loss of focus. searchInquiries reformats and checks all five boxes, then shows an input or
 * network error, or runs the request behind a cancellable progress dialog.
 */
package jp.co.quabetor.QuabetorOfficialApp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.quabetor.QuabetorOfficialApp.R;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiCall;
import jp.co.quabetor.QuabetorOfficialApp.api.ApiErrorResponse;
import jp.co.quabetor.QuabetorOfficialApp.dialog.DialogData;
import jp.co.quabetor.QuabetorOfficialApp.dialog.ProgressDialogFactory;
import jp.co.quabetor.QuabetorOfficialApp.invoice.request.InquiryRequest;
import jp.co.quabetor.QuabetorOfficialApp.luggage.LuggageCategory;
import jp.co.quabetor.QuabetorOfficialApp.util.CameraChecker;
import jp.co.quabetor.QuabetorOfficialApp.util.DeviceInfo;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;
import jp.co.quabetor.QuabetorOfficialApp.util.PhoneNumberFormatter;
import jp.co.quabetor.QuabetorOfficialApp.util.StringUtils;
import jp.co.quabetor.QuabetorOfficialApp.util.TextSizeUtil;

/**
 * 複数問い合わせ入力アクティビティ
 */
public class InquiryMultipleInputActivity extends BaseActivity {

	/**
	 * 入力エリアのリソースID群（xmlリソースの定義順に定義）
	 */
	private static final int[] INPUT_VIEW_IDS = new int[] {
			R.id.item1,
			R.id.item2,
			R.id.item3,
			R.id.item4,
			R.id.item5 };
	
	/**
	 * Memos for each area, indexed like INPUT_VIEW_IDS, so index 2 belongs to item3;
	 * onActivityResult fills a slot by matching currentItemId, and searchInquiries sends the memos
	 * in this order.
	 */
	String[] inquiryMemos = new String[INPUT_VIEW_IDS.length];
	/**
	 * 情報エリア状態（問い合わせメモ）を持つ上位エリアのリソースID
	 */
	int currentItemId = -1;
	/**
	 * パーミッション保留中フラグ
	 */
	boolean permissionPending = false;
	/**
	 * テキストウォッチャー登録済みフラグ（onStartは画面に戻るたびに呼ばれる）
	 */
	boolean textWatchersAdded = false;
	
	private static final String LOG_TAG = InquiryMultipleInputActivity.class.getSimpleName();
	public static final String TAG = InquiryMultipleInputActivity.class.getSimpleName();

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies areas item1 to item5, each with its own inquiry_number,
		// inquiry_memo, history, barcode_scan and list_header children, so every lookup below
		// first finds the area, then the child.
		setContentView(R.layout.inquiry_input);
	}

	/**
	 * 再生成に備えて、選択中のエリア、メモ、問い合わせ番号を保存する。
	 * The five areas share their child ids, so the views' own saved state holds one area only.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each number is read straight from its box; together with the memos and currentItemId,
		// this lets a result arriving after recreation land in the right area.
		String[] numbers = new String[INPUT_VIEW_IDS.length];
		for (int i = 0; i < INPUT_VIEW_IDS.length; i++) {
			numbers[i] = ((EditText) findViewById(INPUT_VIEW_IDS[i]).findViewById(R.id.inquiry_number)).getText().toString();
		}
		outState.putStringArray("inquiry_numbers", numbers);
		outState.putStringArray("inquiry_memos", inquiryMemos);
		outState.putInt("current_item_id", currentItemId);
	}

	/**
	 * Runs before a result from the memo, history or reader screen is delivered.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String[] numbers = savedInstanceState.getStringArray("inquiry_numbers");
		inquiryMemos = savedInstanceState.getStringArray("inquiry_memos");
		// -1 means no sub-screen is pending, the same value onActivityResult leaves behind.
		currentItemId = savedInstanceState.getInt("current_item_id", -1);
		for (int i = 0; i < INPUT_VIEW_IDS.length; i++) {
			// This runs after super, so these values replace whatever the shared-id view state
			// restored.
			query(findViewById(INPUT_VIEW_IDS[i]), R.id.inquiry_number).text(numbers[i]);
			TextView inquiryMemoView = (TextView) findViewById(INPUT_VIEW_IDS[i]).findViewById(R.id.inquiry_memo);
			inquiryMemoView.setText(inquiryMemos[i]);
			TextSizeUtil.autoScaleTextSize(inquiryMemoView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 見出し画像設定
		query(findViewById(R.id.item1), R.id.list_header).image(R.drawable.list_header_1);
		query(findViewById(R.id.item2), R.id.list_header).image(R.drawable.list_header_2);
		query(findViewById(R.id.item3), R.id.list_header).image(R.drawable.list_header_3);
		query(findViewById(R.id.item4), R.id.list_header).image(R.drawable.list_header_4);
		query(findViewById(R.id.item5), R.id.list_header).image(R.drawable.list_header_5);

		// 問い合わせ番号入力ボックス／割符状態表示を初期化
		for (int i = 0, len = INPUT_VIEW_IDS.length; i < len; i++) {

			// Final copies let each listener built in this pass keep its own area id and memo
			// slot.
			final int itemId = INPUT_VIEW_IDS[i];
			final int index = i;

			// 過去履歴ボタン
			query(findViewById(itemId), R.id.history).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Stored so the history result can fill this area; request code 2 marks a
					// history result.
					currentItemId = itemId;
					Intent in = new Intent(view.getContext(), InquiryHistoryActivity.class);
					startActivityForResult(in, 2);
				}
			});
			
			// 問い合わせメモ
			View inquiryMemoView = findViewById(itemId).findViewById(R.id.inquiry_memo);
			inquiryMemoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentItemId = itemId;
					Intent in = new Intent(v.getContext(), InquiryMemoActivity.class);
					// The memo screen opens with this area's current memo; request code 1 marks
					// its result.
					in.putExtra("msg", inquiryMemos[index]);
					startActivityForResult(in, 1);
				}
			});
			inquiryMemoView.setOnDragListener(dragListener);
			
			// 問い合わせ番号
			final EditText inquiryNumber
				= (EditText) findViewById(itemId).findViewById(R.id.inquiry_number);
			inquiryNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						// Every blur reformats the box, including the blurs forced by the Done key
						// and by onPause.
						normalizeInput(inquiryNumber);
					}
				}
			});
			inquiryNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId != EditorInfo.IME_ACTION_DONE) {
						return false;
					}
					InputMethodManager imm = ((InputMethodManager) InquiryMultipleInputActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE));
					if (imm != null && imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(),
								0);
					}
					// Moving focus to the root takes it off this box, which fires the focus
					// listener above and normalizes the entry.
					InquiryMultipleInputActivity.this.getWindow().getDecorView().getRootView().requestFocus();
					return true;
				}
			});
			// The watcher is added once; on a later start the box may already show the small size.
			if (textWatchersAdded) {
				continue;
			}
			// Sizes come from the box at first start. For example, 40px gives 28px (40 / 10 * 7)
			// while the box is empty and shows its hint, and 40px once it holds text.
			float textSize = inquiryNumber.getTextSize();
			final float smallTextSize = textSize / 10 * 7;
			final float largeTextSize = textSize;
			// 未入力時（ヒント表示時）は文字サイズを小さくする
			inquiryNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					inquiryNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							s.length() == 0 ? smallTextSize : largeTextSize);
				}
			});
		}
		// Set after the loop, so all five boxes get one watcher on the first start and none on
		// later starts.
		textWatchersAdded = true;
		
		// 閉じるボタンタップ
		query(R.id.close).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InquiryMultipleInputActivity.this.finish();
			}
		});

		// 検索ボタン処理
		query(R.id.search).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				searchInquiries();
			}
		});
	}

	/**
	 * 入力された問い合わせ番号を確認し、問い合わせを実行する
	 */
	private void searchInquiries() {
		final ArrayList<String> memoList = new ArrayList<>();
		final ArrayList<String> numberList = new ArrayList<>();
		boolean allEmpty = true;
		int validCount = 0;
		int invalidCount = 0;
		// Areas are found by the resource names item1 to item5, which follow INPUT_VIEW_IDS order,
		// so i - 1 indexes inquiryMemos.
		for (int i = 1; i <= 5; i++) {
			// 入力エリアはリソース名 "item1"～"item5" で取得する
			EditText inquiryNumber = (EditText) findViewById(getResources()
					.getIdentifier("item".concat(String.valueOf(i)), "id", getPackageName()))
					.findViewById(R.id.inquiry_number);

			// 問い合わせ番号妥当性チェック
			if (!PhoneNumberFormatter.isValidSlipNumber(inquiryNumber.getEditableText().toString())) {
				// Validity is judged on the raw text, before normalizeInput reformats it.
				invalidCount++;
			} else {
				validCount++;
			}
			normalizeInput(inquiryNumber);
			// Reformatting and then truncating rewrites the box, so the number sent is the one now
			// shown.
			limitInputLength(inquiryNumber);
			String numberStr = inquiryNumber.getEditableText().toString();
			memoList.add(StringUtils.normalize(inquiryMemos[i - 1]));
			if (numberStr != null && !numberStr.equals("")) {
				numberList.add(numberStr);
			} else {
				// An empty box still takes a slot, so the request always carries five numbers,
				// aligned by position with memoList and the areas.
				numberList.add("");
			}
		}
		// allEmpty stays true only when all five slots are empty strings.
		for (String numberStr : numberList) {
			if (numberStr != null && !numberStr.equals("")) {
				allEmpty = false;
				break;
			}
		}

		// 問い合わせ番号が未入力の場合はポップアップ表示し、処理終了
		if (allEmpty) {
			DialogData popup = new DialogData();
			popup.setTitle(getString(R.string.str_poptitle_input_err));
			popup.setMessage(getString(R.string.str_popmsg_slipno_noinput));
			popup.setPositiveButton(getString(R.string.str_ok));
			popup.setType(2);
			requestShowDialog(popup);
			return;
		}

		// 妥当な問い合わせ番号が1件もない場合
		if (validCount == 0 && invalidCount > 0) {
			DialogData popup = new DialogData();
			popup.setTitle(getString(R.string.str_poptitle_input_err));
			popup.setMessage(getString(R.string.str_popmsg_slipno_err));
			popup.setPositiveButton(getString(R.string.str_ok));
			popup.setType(2);
			requestShowDialog(popup);
			return;
		}

		// Connectivity is checked only after the input checks pass, so input errors are reported
		// first.
		if (!DeviceInfo.isNetworkConnected(getApplicationContext())) {
			DialogData popup = new DialogData();
			popup.setTitle(getString(R.string.str_poptitle_transfer_err));
			popup.setMessage(getString(R.string.str_popmsg_transfer_err));
			popup.setPositiveButton(getString(R.string.str_ok));
			popup.setType(2);
			requestShowDialog(popup);
			return;
		}

		final ProgressDialog dialog = ProgressDialogFactory.createProgressDialog(this, 0);
		final ApiCall task = ApiCall.create(new InquiryRequest(LuggageCategory.INQUIRY,
				null, numberList.toArray(new String[0])),
				new ApiCall.SuccessCallback<Object>() {

					@Override
					public void onSuccess(Object response) {
						dialog.dismiss();
						Intent in = new Intent(InquiryMultipleInputActivity.this, InquiryMultipleResultActivity.class);
						in.putStringArrayListExtra("inquiry_numbers", numberList);
						// Memos travel in the same order as the numbers, so the result screen can
						// pair them by position.
						in.putStringArrayListExtra("inquiry_memos", memoList);
						// The server's answer goes along, so the result screen shows it without asking again.
						in.putExtra("inquiry_xml", (String) response);
						startActivity(in);
					}
				},
				new ApiCall.FailureCallback() {

					@Override
					public void onFailure(ApiErrorResponse e) {
						// A failed call shows the same transfer error popup as the offline case.
						dialog.dismiss();
						DialogData popup = new DialogData();
						popup.setTitle(getString(R.string.str_poptitle_transfer_err));
						popup.setMessage(getString(R.string.str_popmsg_transfer_err));
						popup.setPositiveButton(getString(R.string.str_ok));
						popup.setType(2);
						requestShowDialog(popup);
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling the progress dialog cancels the request task.
				task.cancel();
			}
		});
		// The dialog is shown before the task starts, so either callback can dismiss it.
		dialog.show();
		task.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// パーミッション保留中フラグ解除
		permissionPending = false;
		
		// Icon state and click handlers are rebuilt on every resume, since camera permission can
		// change while the screen is away.
		if (!CameraChecker.hasCamera(this.getApplicationContext())) {
			// 割符読込アイコンを非表示にする
			for (int i : INPUT_VIEW_IDS) {
				
				// 割符読込アイコン
				query(findViewById(i), R.id.barcode_scan).visibility(View.INVISIBLE);
			}
		} else if (CameraChecker.needsCameraPermission(this.getApplicationContext())) {
			
			// カメラ権限がない場合
			for (int i : INPUT_VIEW_IDS) {
				
				// 割符読込アイコン
				query(findViewById(i), R.id.barcode_scan).visibility(View.VISIBLE);
				// An empty listener replaces any reader launcher set on an earlier resume, so a
				// tap does nothing while permission is missing.
				query(findViewById(i), R.id.barcode_scan).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
		} else {
			// バーコードタップ処理を登録
			for (final int i : INPUT_VIEW_IDS) {
				
				// 割符読込アイコン
				query(findViewById(i), R.id.barcode_scan).visibility(View.VISIBLE);
				query(findViewById(i), R.id.barcode_scan).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The loop variable is the area's resource id, stored so the scanned
						// number fills that area; request code 0 marks a reader result.
						currentItemId = i;
						Intent cameraIntent = new Intent(view.getContext(), InquiryBarcodeReaderActivity.class);
						startActivityForResult(cameraIntent, 0);
					}
				});
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Clearing focus before pausing makes a box that is being edited lose focus and get
		// normalized before state is saved or another screen opens.
		getWindow().getDecorView().getRootView().requestFocus();
		super.onPause();
	}

	/***
	 * 問い合わせ番号を整形し直す。
	 * @param editText 対象
	 */
	private static void normalizeInput(EditText editText) {
		String orgInput = StringUtils.normalize(editText.getEditableText().toString());
		// setText also fires the size watcher, which picks the small or large size from the new
		// length.
		editText.setText(PhoneNumberFormatter.formatPhoneNumber(orgInput));
	}

	/***
	 * 問い合わせ番号入力ボックスに表示された文字列を適切な文字数に制限する
	 * @param editText 対象
	 */
	static void limitInputLength(EditText editText) {
		String inputStr = editText.getEditableText().toString();
		// Text longer than the limit keeps only its leading characters; the text is written back
		// even when nothing was cut.
		if (inputStr != null && inputStr.length() > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u) {
			inputStr = inputStr.substring(0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.u);
		}
		editText.setText(inputStr);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, but currentItemId is cleared afterwards whatever the
		// result.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0: {
				// 問い合わせ番号取り出し
				String slipNo = data.getStringExtra("slip_number");
				// The scanned number goes in unformatted; it is reformatted when the box next
				// loses focus or a search runs.
				if (slipNo != null) {
					query(findViewById(currentItemId), R.id.inquiry_number).text(slipNo);
				}
				// 問い合わせ番号が不正な場合
				if (!PhoneNumberFormatter.isValidSlipNumber(slipNo)) {
					DialogData popup = new DialogData();
					popup.setTitle(getString(R.string.str_poptitle_input_err));
					popup.setMessage(getString(R.string.str_popmsg_slipno_err));
					popup.setPositiveButton(getString(R.string.str_ok));
					popup.setType(2);
					requestShowDialog(popup);
				}
				break;
			}
			case 1: {
				String info = "";
				// 直接入力メモ
				for (int i = 0, len = InquiryMultipleInputActivity.INPUT_VIEW_IDS.length; i < len; i++) {
					// The memo goes into the slot whose area opened the memo screen; info stays
					// empty if currentItemId matches no area.
					if (currentItemId == InquiryMultipleInputActivity.INPUT_VIEW_IDS[i]) {
						inquiryMemos[i] = data.getStringExtra("inquiry_memo");
						info = inquiryMemos[i];
						break;
					}
				}
				View inquiryMemoView = findViewById(currentItemId).findViewById(R.id.inquiry_memo);
				((TextView) inquiryMemoView).setText(info);
				TextSizeUtil.autoScaleTextSize((TextView) inquiryMemoView);
				break;
			}
			case 2: {
				String slipNo = data.getStringExtra("slip_number");
				String info = "";
				// 履歴のメモ
				for (int i = 0, len = InquiryMultipleInputActivity.INPUT_VIEW_IDS.length; i < len; i++) {
					if (currentItemId == InquiryMultipleInputActivity.INPUT_VIEW_IDS[i]) {
						inquiryMemos[i] = data.getStringExtra("inquiry_memo");
						info = inquiryMemos[i];
						break;
					}
				}
				// Unlike a scanned number, a history number is formatted before it is shown.
				query(findViewById(currentItemId), R.id.inquiry_number).text(PhoneNumberFormatter.formatPhoneNumber(slipNo));
				View inquiryMemoView = findViewById(currentItemId).findViewById(R.id.inquiry_memo);
				((TextView) inquiryMemoView).setText(info);
				TextSizeUtil.autoScaleTextSize((TextView) inquiryMemoView);
				break;
			}
			}
		}
		// Clearing this stops a later result from reusing a stale area.
		currentItemId = -1;

	}

	@Override
	protected final void continueWithPermission(int requestCode, @NonNull String permission) {
		Logger.log(Log.DEBUG, LOG_TAG,
				"continueWithPermission - requestCode: " + requestCode + " permission: " + permission, null);
		// Permission granted: only the pending flag is cleared here, and the reader icons are set
		// up by onResume.
		permissionPending = false;
	}

	@Override
	protected final void continueWithoutPermission(int requestCode, @NonNull String permission) {
		Logger.log(Log.DEBUG, LOG_TAG,
				"continueWithoutPermission - requestCode: " + requestCode + " permission: " + permission, null);
		// Without camera permission, control passes to showCameraPermissionDialog instead of the
		// reader.
		showCameraPermissionDialog();
	}

	@Override
	public final boolean onDialogResponse(String tag, int action, Object extra) {
		// Any dialog answer ends the pending permission state before the base class handles the
		// response.
		permissionPending = false;
		return super.onDialogResponse(tag, action, extra);
	}	
}
