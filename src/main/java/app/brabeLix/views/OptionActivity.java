/*
 * Runs the settings screen: the app version, sound and vibration switches stored in SharedPrefs, a
 * link to the terms screen and a hidden test mode behind a code prompt. onCreate shows the
 * version, restores each switch from its stored flag, attaches the switch listeners and then
 * prepares the SoundPool clip that the sound switch plays. Entering "0040" starts a gallery pick,
 * and onActivityResult decodes and converts the result into the static imageBytes buffer. Entering
 * "1000" points the shared server URL at the development address and fetches a new token into
 * RequestParams.
 */
package app.brabeLix.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.SharedPrefs;
import app.brabeLix.utils.YuvConverter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.suke.widget.SwitchButton;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * 옵션 정보 화면을 관리한다.
 */
public class OptionActivity extends BaseActivity {
	@BindView (R.id.ll_notice) LinearLayout ll_notice;
	@BindView (R.id.sb_sound) SwitchButton sb_sound;
	@BindView (R.id.sb_vibration) SwitchButton sb_vibration;
	@BindView (R.id.tv_version) TextView tv_version;
	@BindView (R.id.ib_test_mode) ImageButton ib_test_mode;

	public android.support.v7.app.AlertDialog testModeDialog = null;
    private String errorMessage;
    private ErrorDialog errorDialog;
	
	/**
	 * Kept along with versionName so the test-mode handler can rebuild the version text with the
	 * "D" suffix.
	 */
	private int versionCode;
	/**
	 * Holds the id returned by soundPool.load; it stays 0 until loadSound runs.
	 */
	int soundId = 0;
	private String versionName;

	private void loadSound() {
		audioManager = (AudioManager) getSystemService (AUDIO_SERVICE);
		// The current music stream level is divided by its maximum, giving a ratio from 0 to 1;
		// for example, level 6 of a maximum of 15 gives 0.4.
		float maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
		volume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC) / maxVolume;

		// At most one stream of this pool plays at a time.
		soundPool = new SoundPool.Builder ().setMaxStreams (1).build ();
		soundId = soundPool.load (this, R.raw.video_record, 1);
	}
	
	SoundPool soundPool;
	AudioManager audioManager;
	/**
	 * Replaced by the ratio computed in loadSound during onCreate, before the user can
	 * toggle a switch.
	 */
	float volume = 10.0f;
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_option);
		ButterKnife.bind (this);
		setupTitleBar (this, R.string.menu_option, true, false);
		
		// The version data comes from the package manager entry for this app's own package name.
		PackageInfo info = null;
		try {info = getPackageManager ().getPackageInfo (getPackageName (), 0);} 
		catch (PackageManager.NameNotFoundException e) {e.printStackTrace ();}
		
		versionCode = info.versionCode;
		versionName = info.versionName;

		// When serverUrl equals SplashActivity.devUrl, the version text gets a "D" suffix, e.g.
		// "v1.2(12)D" instead of "v1.2(12)".
		if(ContextUtil.serverUrl.equals(SplashActivity.devUrl)) {
			tv_version.setText ("v" + versionName + "(" + versionCode + ")D");
		}else
			tv_version.setText ("v" + versionName + "(" + versionCode + ")");
		

        //스위치 버튼의 초기값 셋팅을 위함
        SharedPrefs sharedPrefs = new SharedPrefs();
        // Both flags default to true when nothing is stored. The checked states are restored
        // before the listeners are attached, so restoring them does not vibrate, play a sound or
        // write SharedPrefs again.
        if (sharedPrefs.getBoolean("vibration", true)) {
            sb_vibration.setChecked(true);
        }
        if (sharedPrefs.getBoolean("alarm", true)) {
            sb_sound.setChecked(true);
        }

		//스위치 버튼의 동작 이벤트를 구현한다.
		setupVibrationSwitch ();
		// Registers the sound switch listener, which uses soundPool and soundId from
		// loadSound.
		setupSoundSwitch ();
		loadSound ();
	}
	
	/**
	 * 약관 정보를 표시하기 위하여 TermsActivity를 호출한다.
	 */
	@OnClick (R.id.ll_notice) public void onClickTerms () {
		Intent termsActivity = new Intent (this, TermsActivity.class);
		startActivity (termsActivity);
	}
	
	/**
	 * 진동 알람 기능 활성화 여부를 변경한다.
	 */
	public void setupVibrationSwitch() {
		sb_vibration.setOnCheckedChangeListener (new SwitchButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged (SwitchButton view, boolean isChecked) {
				Vibrator vibrator = (Vibrator) getSystemService (VIBRATOR_SERVICE);
				if (isChecked) {
					// Turning the switch on gives a 200 ms vibration as feedback, and turning it
					// off cancels any vibration still running; either way the new state is stored
					// under "vibration".
					vibrator.vibrate (200);
					new SharedPrefs ().putBoolean ("vibration", true);
				} else {
					vibrator.cancel ();
					new SharedPrefs ().putBoolean ("vibration", false);
				}
				}
				});
	}
	
	/**
	 * 소리 알람 기능 활성화 여부를 변경한다.
	 */
	public void setupSoundSwitch() {
		sb_sound.setOnCheckedChangeListener (new SwitchButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged (SwitchButton view, boolean isChecked) {
				if (isChecked) {
					new SharedPrefs ().putBoolean ("alarm", true);
					// The left and right volumes are both the stored ratio, with priority 1, a
					// loop count of 0 (play once) and a rate of 1f (normal speed).
					soundPool.play (soundId, volume, volume, 1, 0, 1f);
				} else {
					new SharedPrefs ().putBoolean ("alarm", false);
				}
				}
				});
	}

	/**
	 * The request code of the gallery pick that openTestMode starts.
	 */
	public int pickImageRequestCode = 999;
	/**
	 * Static, so the converted image belongs to the class rather than to one activity instance.
	 */
	static byte[] imageBytes;

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Each guard returns early, so a different request code, a cancelled pick or a missing
		// result intent leaves imageBytes unchanged.
		if (requestCode != pickImageRequestCode) {
			return;
		}

		if (resultCode != RESULT_OK) {
			return;
		}

		if (data == null) {
			return;
		}


		Uri selectedImage = data.getData ();
		// Asks the media provider for the file-path column of the picked image, then decodes the
		// file found at that path.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = getContentResolver ().query (selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst ();

		int columnIndex = cursor.getColumnIndex (filePathColumn[0]);
		String picturePath = cursor.getString (columnIndex);
		cursor.close ();

		Bitmap bitmap = BitmapFactory.decodeFile (picturePath);
		// Replaces any earlier imageBytes with YuvConverter's conversion of the decoded bitmap.
		imageBytes = YuvConverter.bitmapToNv21 (bitmap);
	}

	/**
	 * 테스트 모드 비밀번호 입력 팝업창을 호출한다.
	 */
	@OnClick (R.id.ib_test_mode) public void openTestMode () {
		// The prompt layout provides the code field and the OK and Cancel buttons used below.
		final View outerView = LayoutInflater.from (this).inflate (R.layout.pop_open_test, null);
		final EditText passwordField = outerView.findViewById (R.id.et_pw);

		outerView.findViewById (R.id.btn_ok).setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
				// The entered text overwrites ContextUtil.testCode whichever branch runs.
				ContextUtil.testCode = passwordField.getText ().toString ();

				// "0040" opens the gallery picker. "1000" switches serverUrl, requests a token and
				// adds the "D" suffix. Any other input only closes the dialog.
				if (ContextUtil.testCode.equals ("0040")) {
					Intent photoIntent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult (photoIntent, pickImageRequestCode);
				} else if(ContextUtil.testCode.equals("1000")) {
					ContextUtil.serverUrl = SplashActivity.devUrl;
					RetrofitClient.getApi ();
					// Runs after serverUrl has been switched, and on success it stores the new
					// token in RequestParams.token.
					requestToken ();
					tv_version.setText ("v" + versionName + "(" + versionCode + ")D");
				}

				// The dialog closes for every entered code, including "0040", whose result arrives
				// later in onActivityResult.
				testModeDialog.dismiss ();
				}
				});

		outerView.findViewById (R.id.btn_cancel).setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
				testModeDialog.dismiss ();
				}
				});

		// testModeDialog is assigned here, before either button can be tapped, so both click
		// handlers have a dialog to dismiss.
		testModeDialog = new android.support.v7.app.AlertDialog.Builder (this).setView (outerView).show ();

		//300ms 후 입력창에 키보드를 띄운다.
		Timer timer = new Timer ();
		// The task runs once on the Timer's own thread, 300 ms after the dialog is shown.
		timer.schedule (new TimerTask () {
				@Override
				public void run () {
					InputMethodManager inputMethodManager = (InputMethodManager)passwordField.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput (passwordField, 0);
				}
				}, 300);
	}
	
	/**
     * Request token value.
     */
    public void requestToken() {
        RetrofitClient.getApi ().fetchToken (RequestParams.buildCommonParams ()).enqueue (new ResponseCallback<Map<String, String>>() {
                        @Override
                        public void onData(Map<String, String> data) {
                            // Only the "token" entry of the response is kept; it overwrites the
                            // static RequestParams.token.
                            RequestParams.token = data.get ("token");

                        }

						@Override
						public void onDataReceived(Map<String, String> data) {

						}

						@Override
                        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                            errorMessage = t.getMessage ();
                            // As in the notice list, when the network flag is off, the localized
                            // network prompt replaces the exception message.
                            if(!ContextUtil.isNetworkAvailable){
                                errorMessage = getResources().getString(R.string.check_pop_network_msg);
                            }
                            errorDialog = new ErrorDialog (OptionActivity.this, "", errorMessage);
                        }
                    }
                );
    }

	
}
