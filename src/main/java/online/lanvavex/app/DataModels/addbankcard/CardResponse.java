package online.lanvavex.app.DataModels.addbankcard;

/**
 * With a non-empty acsUrl the bank wants 3-D Secure: the app posts MD and PaReq there.
 */
public class CardResponse {
    public Redirect3DS redirect3DS;

    public static class Redirect3DS {
        public String acsUrl;
        public String paReq;
        public String MD;

        public String getMD() {
            return MD;
        }
    }
}
