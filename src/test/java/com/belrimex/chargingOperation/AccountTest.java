/*
 * Robolectric tests that drive the account screens through their real views. They type into
 * fields, click buttons and answer pickers, then check toasts, started activities and the records
 * kept by the `backend` from AppTestBase. Login, remembered credentials, forgotten and changed
 * passwords with SMS codes, registration with area, level and photos, account recovery,
 * registration lookups and logout are each run end to end. The helpers here open activities, fill
 * EditTexts, feed photo-picker results and stop the SMS countdown timer. Answers that arrive
 * asynchronously are awaited with idleUntil, while input checks made on the spot are read straight
 * after the click.
 */
package com.belrimex.chargingOperation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.base.BaseConstants;
import com.belrimex.base.LocalData;
import com.belrimex.bean.UserInfo;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.wheelview.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, passwords, registration, recovery, registration result, logout. */
public class AccountTest extends AppTestBase {

    // ---- login ----

    @Test
    public void loginWrongPasswordStaysRightOneStoresTokensAndIsRemembered() throws Exception {
        // A wrong password comes first. The test expects an error toast, no new screen, and the
        // login screen still open.
        LoginActivity login = open(LoginActivity.class);
        set(login, R.id.et_account, "YW001");
        set(login, R.id.et_password, "000000");
        click(login, R.id.btn_login);
        // This waits because the login answer arrives asynchronously. The empty-field checks in
        // the next test are synchronous and read the toast straight away.
        idleUntil(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        set(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // The right password opens MainActivity and closes login, and the tokens then stored in
        // LocalData must be the ones for this account.
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        UserInfo user = LocalData.getInstance().getUserInfo();
        assertEquals("token-yw001", user.getToken());
        assertEquals("member-yw001", user.getMemberToken());

        // With the remember box left untouched, a fresh login screen must show both the account
        // and the password typed before.
        LoginActivity again = open(LoginActivity.class);
        assertEquals("YW001", text(again, R.id.et_account));
        assertEquals("123456", text(again, R.id.et_password));
    }

    @Test
    public void loginEmptyFieldsUnrememberedPasswordAndBackTwice() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals("请输入账号", lastToast());
        set(login, R.id.et_account, "13800000001"); // the phone is accepted as the account
        click(login, R.id.btn_login);
        assertEquals("请输入密码", lastToast());
        set(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_dl_remmember)).setChecked(false);
        click(login, R.id.btn_login);
        MainActivity main = next(login, MainActivity.class);

        LoginActivity again = open(LoginActivity.class);
        assertEquals("13800000001", text(again, R.id.et_account));
        assertEquals("", text(again, R.id.et_password));
        // Back is pressed twice on the same screen. The first press only warns and keeps the
        // screen; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(again.isFinishing());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing()); // the whole app leaves
    }

    // ---- forgotten / changed password ----

    @Test
    public void forgottenPasswordBySmsCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_dl_forget);
        // When reached from login, the phone field is editable. From the My tab it comes filled in
        // and locked, as the next test checks.
        ChangePassWordActivity forget = next(login, ChangePassWordActivity.class);
        assertTrue(forget.findViewById(R.id.et_phone_change).isEnabled());
        set(forget, R.id.et_phone_change, "13800000001");
        final TextView codeButton = forget.findViewById(R.id.tv_change_yzm);
        codeButton.performClick();
        idleUntil(() -> "59 秒".equals(codeButton.getText().toString())); // the countdown runs
        // The code button stays unclickable while counting down, so a second code cannot be
        // requested.
        assertFalse(codeButton.isClickable());
        set(forget, R.id.et_code_change, backend.smsCode("13800000001"));
        set(forget, R.id.et_newpassword, "abc789");
        set(forget, R.id.et_newpassword_again, "abc789");
        click(forget, R.id.btn_change);
        idleUntil(forget::isFinishing);
        assertEquals("密码修改成功", lastToast());
        // The countdown timer would keep running for a minute after the screen finishes, so it is
        // cancelled here.
        stopCountdown(forget);

        LoginActivity again = open(LoginActivity.class);
        set(again, R.id.et_account, "YW001");
        set(again, R.id.et_password, "123456");
        click(again, R.id.btn_login);
        // After the reset, the old password must fail and only the new one may log in.
        idleUntil(() -> "账号或密码错误".equals(lastToast()));
        set(again, R.id.et_password, "abc789");
        click(again, R.id.btn_login);
        next(again, MainActivity.class);
    }

    @Test
    public void changePasswordFromMyTabUsesTheUsersPhoneAndToken() throws Exception {
        MainActivity main = login();
        click(main, R.id.tab_rb_3);
        // Idling the main looper lets the tab switch finish before ll_xgmm is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.ll_xgmm);
        ChangePassWordActivity change = next(main, ChangePassWordActivity.class);
        assertEquals("13800000001", text(change, R.id.et_phone_change));
        assertFalse(change.findViewById(R.id.et_phone_change).isEnabled());
        click(change, R.id.tv_change_yzm);
        // Waits until the backend has issued a code for the user's phone, which shows the request
        // used that number.
        idleUntil(() -> backend.smsCode("13800000001") != null);
        set(change, R.id.et_code_change, backend.smsCode("13800000001"));
        set(change, R.id.et_newpassword, "new888");
        set(change, R.id.et_newpassword_again, "new888");
        click(change, R.id.btn_change);
        idleUntil(change::isFinishing);
        stopCountdown(change);
        // The new password must be the one stored for user u1 on the backend.
        assertEquals("new888", backend.record("users", "u1").get("password").getAsString());
    }

    @Test
    public void passwordRulesUnregisteredPhoneMismatchAndWrongCode() throws Exception {
        // Opens the screen directly in forgotten-password mode through the type extra, without
        // going through login.
        Intent intent = new Intent().putExtra("type", "forgetpassword");
        ChangePassWordActivity forget = Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
        TextView codeButton = forget.findViewById(R.id.tv_change_yzm);
        set(forget, R.id.et_phone_change, "13899999999");
        codeButton.performClick();
        idleUntil(() -> "该手机号未注册".equals(lastToast()));
        // A refused request must not start the countdown, so the button keeps its original label.
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable()); // may ask again

        set(forget, R.id.et_phone_change, "13800000001");
        set(forget, R.id.et_code_change, "000000");
        set(forget, R.id.et_newpassword, "abc789");
        set(forget, R.id.et_newpassword_again, "abc780");
        // The mismatch is caught before anything is sent, so the toast is read without waiting.
        click(forget, R.id.btn_change);
        assertEquals("两次输入的密码不一致", lastToast());
        set(forget, R.id.et_newpassword_again, "abc789");
        click(forget, R.id.btn_change);
        // The code 000000 is expected to be refused by the backend.
        idleUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(forget.isFinishing());
        // The refused change must leave the stored password as it was.
        assertEquals("123456", backend.record("users", "u1").get("password").getAsString());
    }

    // ---- registration application ----

    @Test
    public void registrationWithAreaLevelAndThreePhotosIsStored() throws Exception {
        // Camera and storage permissions are granted up front, because the photo slots are tapped
        // later in this test.
        grantCameraAndStorage();
        RegisterActivity register = registerScreen();
        click(register, R.id.ll_new_register);
        NewRegisterActivity form = next(register, NewRegisterActivity.class);
        set(form, R.id.et_name_register, "陈静");
        set(form, R.id.et_phone_register, "13900000099");
        click(form, R.id.tv_reg_yzm);
        idleUntil(() -> backend.smsCode("13900000099") != null);
        set(form, R.id.et_code_register, backend.smsCode("13900000099"));
        set(form, R.id.et_idcard_register, "320106199203041232");
        set(form, R.id.et_unitname_register, "南京运维二队");
        set(form, R.id.et_contactphone_register, "025-83000099");

        click(form, R.id.tv_area_register); // 江苏省 / 苏州市 / 吴中区
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's NumberPicker wheels, in order, for the three area levels.
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        // The values are wheel indices chosen so the confirmed area matches the text asserted
        // below.
        turn(wheels.get(0), 3);
        turn(wheels.get(1), 1);
        turn(wheels.get(2), 1);
        click(picker, "确定");
        assertEquals("江苏省苏州市吴中区", text(form, R.id.tv_area_register));

        click(form, R.id.tv_level_register);
        PopupWindow level = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) level.getContentView().findViewById(R.id.wv_option)).setCurrentItem(1);
        level.getContentView().findViewById(R.id.tv_select).performClick();
        assertEquals("组员", text(form, R.id.tv_level_register));

        pick(form, R.id.iv_idcard_zm, "zm");
        pick(form, R.id.iv_idcard_fm, "fm");
        pick(form, R.id.iv_electrician_certificate, "dgz");
        click(form, R.id.btn_submit_register);
        idleUntil(form::isFinishing);
        assertEquals("提交成功，请等待审核", lastToast());
        stopCountdown(form);

        // The application is stored under the ID-card number, with state 0 right after submission.
        JsonObject a = backend.record("applications", "320106199203041232");
        assertEquals("0", a.get("state").getAsString());
        assertEquals("江苏省苏州市吴中区", a.get("hopeManagerArea").getAsString());
        assertEquals("组员", a.get("workLevel").getAsString());
        String photos = a.get("idCardImgA").getAsString() + " " + a.get("idCardImgB").getAsString() + " "
                + a.get("electrImg").getAsString();
        assertTrue(photos, photos.matches("f\\d+ f\\d+ f\\d+")); // ids of uploads
        // The three photos must be three separate uploads, not one file id reused.
        assertEquals(3, new HashSet<>(Arrays.asList(photos.split(" "))).size());
    }

    @Test
    public void registrationRulesRegisteredPhoneInvalidIdAndMissingPhoto() throws Exception {
        grantCameraAndStorage();
        // Opens the form directly, skipping the register menu.
        NewRegisterActivity form = open(NewRegisterActivity.class);
        set(form, R.id.et_name_register, "陈静");
        set(form, R.id.et_phone_register, "13800000002");
        TextView codeButton = form.findViewById(R.id.tv_reg_yzm);
        codeButton.performClick();
        idleUntil(() -> "该手机号已注册".equals(lastToast()));
        assertTrue(codeButton.isClickable());

        set(form, R.id.et_code_register, "123456");
        set(form, R.id.et_idcard_register, "320106199203041231");
        click(form, R.id.btn_submit_register);
        assertEquals("身份证无效，不是合法的身份证号码", lastToast());
        set(form, R.id.et_idcard_register, "320106199203041232");
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "不是图片".getBytes(StandardCharsets.UTF_8));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes to nothing
        // The broken file is picked for the front photo, and the form must reject it with a toast.
        pick(form, R.id.iv_idcard_zm, broken);
        assertEquals("图片不存在，请选择其他图片！", lastToast());
        // Only the back photo is set, so submitting must ask for the front one and keep the form
        // open.
        pick(form, R.id.iv_idcard_fm, "fm");
        click(form, R.id.btn_submit_register);
        assertEquals("请上传身份证正面照片", lastToast());
        assertFalse(form.isFinishing());
    }

    // ---- account recovery, registration result ----

    @Test
    public void accountRecoveryIsStoredUnknownIdRefused() throws Exception {
        RegisterActivity register = registerScreen();
        click(register, R.id.ll_old_register);
        RecoveryNumberActivity recovery = next(register, RecoveryNumberActivity.class);
        set(recovery, R.id.et_name_recovery, "张伟");
        set(recovery, R.id.et_account_recovery, "YW001");
        set(recovery, R.id.et_idcard_recovery, "110105199003071239");
        // An ID number with no matching account is refused, and the screen stays open.
        click(recovery, R.id.btn_recovery);
        idleUntil(() -> "未找到该身份证号对应的账号".equals(lastToast()));
        assertFalse(recovery.isFinishing());

        set(recovery, R.id.et_idcard_recovery, "320102198805123016");
        click(recovery, R.id.btn_recovery);
        idleUntil(recovery::isFinishing);
        assertEquals("提交成功，请等待审核", lastToast());
        // The recovery request is stored under the ID-card number, together with the account it
        // names.
        JsonObject r = backend.record("recoveries", "320102198805123016");
        assertEquals("YW001", r.get("account").getAsString());
    }

    @Test
    public void registrationResultInReviewApprovedRejectedInvalidRefused() throws Exception {
        RegisterActivity register = registerScreen();
        click(register, R.id.ll_result_register);
        RegisterResultActivity result = next(register, RegisterResultActivity.class);
        // An empty search is caught on the spot, with no request sent.
        click(result, R.id.btn_idcard_search);
        assertEquals("请输入身份证号", lastToast());
        set(result, R.id.et_idcard_search, "11010519850203123");
        click(result, R.id.btn_idcard_search);
        assertEquals("身份证号码长度应该为15位或18位", lastToast());

        // Each ID number is expected to lead to one result section: in review, approved, then
        // rejected. Each new search hides the section shown before.
        search(result, "110105198502031237", R.id.ll_audit);
        search(result, "320106199001015554", R.id.ll_success);
        assertEquals(View.GONE, result.findViewById(R.id.ll_audit).getVisibility());
        assertEquals("YW003", text(result, R.id.tv_number));
        assertEquals("888888", text(result, R.id.tv_password));
        assertEquals("组员", text(result, R.id.tv_level));
        search(result, "110108199511202011", R.id.ll_fail);
        assertEquals(View.GONE, result.findViewById(R.id.ll_success).getVisibility());
        assertEquals("电工证照片不清晰，请重新提交", text(result, R.id.tv_reason));
    }

    // ---- logout ----

    @Test
    public void logoutFromMyTabBackToLoginAndNextStartOpensLogin() throws Exception {
        MainActivity main = login();
        PreferencesUtils.putBoolean(main, "isfirstopensoft", false); // guide seen before
        click(main, R.id.tab_rb_3);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the activities started so far, so the next started activity read after logout is
        // the one logout opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests made so far
        }
        click(main, R.id.btn_loginout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", text(ask, R.id.tv_notice_content));
        // Confirming the dialog is what performs the logout.
        ask.findViewById(R.id.tv_notice_confirm).performClick();
        next(main, LoginActivity.class);
        assertEquals("退出成功", lastToast());
        // Logout must clear the saved login info on the device and the user's token on the
        // backend.
        assertNull(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", null));
        assertEquals("", backend.record("users", "u1").get("token").getAsString());

        StartActivity start = open(StartActivity.class);
        // Advances the main looper four seconds, so work the start screen delays has run before
        // its next screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        next(start, LoginActivity.class);
    }

    // ---- helpers ----

    private RegisterActivity registerScreen() throws Exception {
        // The register menu is reached the way a user would reach it, through the link on the
        // login screen.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        return next(login, RegisterActivity.class);
    }

    private void search(final RegisterResultActivity result, String idCard, final int shown) throws Exception {
        set(result, R.id.et_idcard_search, idCard);
        click(result, R.id.btn_idcard_search);
        // Waits until the expected section shows, since the lookup answers asynchronously.
        idleUntil(() -> result.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    /** Taps the photo slot and answers the picker with a small PNG written here. */
    private void pick(Activity form, int slot, String name) throws Exception {
        // One file per name in the cache dir, so each slot gets its own picture.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A blank 40×30 RGB image written as PNG is enough for the image to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        pick(form, slot, png);
    }

    private void pick(Activity form, int slot, File png) {
        form.findViewById(slot).performClick();
        // The picker intent the slot just started; receiveResult answers that same intent.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        // The chosen paths go back under select_result as a one-item list.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
    }

    private void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Turns a picker wheel as a fling does, telling its listener. */
    private static void turn(NumberPicker wheel, int value) {
        // Called through reflection because setValueInternal is not public on NumberPicker; the
        // second argument asks it to notify the value-change listener.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** The SMS countdown's timer runs on for a minute; stop it so it doesn't outlive the test. */
    private static void stopCountdown(Activity activity) {
        // Reads the activity's field named timer, which is null when no countdown was started.
        Timer timer = ReflectionHelpers.getField(activity, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * The id must belong to an EditText, or the cast fails.
     */
    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
