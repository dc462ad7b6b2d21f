package online.lanvavex.app.DataModels;

/**
 * A captcha picture from the backend and the text the user read from it.
 */
public class CaptchaModel {
    public byte[] mImageBytes;
    public String mUserInputCaptcha;
}
