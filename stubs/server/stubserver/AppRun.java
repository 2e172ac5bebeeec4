package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.view.ViewPager;

import com.torrotor.hr.R;
import com.torrotor.hr.ui.AppStart;
import com.torrotor.hr.ui.ViewPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The host's part of a start: launches AppStart and opens each screen the app starts, printing where it got to. On a
 * first start the guide waits for a tap on its last page, which this gives as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(AppStart.class).setup().get();
		System.out.println("screen: " + current.getClass().getSimpleName());
		while (true) {
			Intent next = null;
			for (int i = 0; i < 300 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(current).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(10);
				}
			}
			if (next == null && current instanceof ViewPageActivity) {
				// the guide waits for the user: swipe to its last page and tap it
				ViewPager pager = (ViewPager) current.findViewById(R.id.pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				pager.getChildAt(pager.getChildCount() - 1).performClick();
				System.out.println("(tapped the guide's last page)");
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("screen: " + cls.getSimpleName());
		}
		System.out.println("reached: " + current.getClass().getSimpleName());
	}
}
