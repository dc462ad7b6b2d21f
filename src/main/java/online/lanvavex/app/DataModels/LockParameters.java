package online.lanvavex.app.DataModels;

/**
 * How the car's lock is opened. The backend names the code "pIN"; Kotlin reads it as pin.
 */
public class LockParameters {
    public String type;
    public String pIN;

    public String getPIN() {
        return pIN;
    }
}
