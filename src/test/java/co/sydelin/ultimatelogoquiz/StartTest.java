package co.sydelin.ultimatelogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherScreenShowsGalleryAndTotalPoints() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("co.sydelin.ultimatelogoquiz");
		ActivityController<UltimateLogoQuiz> controller = Robolectric.buildActivity(UltimateLogoQuiz.class, launch);
		UltimateLogoQuiz activity = controller.setup().get();
		assertNotNull((MainMenuGallery) activity.findViewById(R.id.galleryMain));
		assertEquals("Total Points: 0", ((TextView) activity.findViewById(R.id.txtTotalPoints)).getText().toString());
	}
}
