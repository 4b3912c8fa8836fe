package com.drarovik.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.drarovik.main.activity.TheTestTypeAct;
import com.drarovik.main.jsxt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would (the manifest's Application and launcher), follows the start
 * screen to the screen it opens and prints that activity and its visible texts. On a first start
 * that is the exam-type picker: the first type is picked as a user would, and the main tabs it
 * opens are printed too.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends JobTestBase {

	/**
	 * The screen it shows is printed; on the exam-type picker the first type is tapped and the
	 * screen that opens is printed as well.
	 */
	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity this package declares for the launcher. The call throws if the
		// manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// The activity gets an Intent naming its own component, as one started from the launcher
		// does.
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Activity shown = follow(open((Class<Activity>) Class.forName(launcher.activityInfo.name), main));
		print(shown);
		if (shown instanceof TheTestTypeAct) {
			// Tapping the first type's name is what a user's first pick does.
			click(shown.findViewById(R.id.tv_name));
			print(follow(shown));
		}
	}

	private static void print(Activity shown) {
		System.out.println("Activity: " + shown.getClass().getName());
		for (String text : texts(shown)) {
			System.out.println("  " + text);
		}
	}
}
