// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers), which no registry serves.
// An analytics kit: nothing is collected.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
