/*
 * Decides whether a newer app build exists by comparing the latest version from ConfigRepository
 * with this build's version code.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import online.lanvavex.app.BuildConfig;
import online.lanvavex.app.data.repository.ConfigRepository;

public class CheckForAppUpdateUseCase {

    private ConfigRepository mConfigRepository;

    CheckForAppUpdateUseCase(ConfigRepository configRepository) {
        mConfigRepository = configRepository;
    }

    public boolean execute() {
        long latestAppVersion = mConfigRepository.getLatestAppVersion();
        // version code of this build
        int currentInstalledVersion = BuildConfig.VERSION_CODE;
        Log.d("lanvavex", "Latest version - "+latestAppVersion+";\n"+"Installed version - "+currentInstalledVersion);
        // The int version code widens to long, and the result is true only when the latest value
        // is strictly higher: latest 42 against installed 41 gives true, while 41 against 41 gives
        // false.
        return latestAppVersion > currentInstalledVersion;
    }
}
