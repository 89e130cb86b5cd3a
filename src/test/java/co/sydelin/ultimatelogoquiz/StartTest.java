/*
 * Launches the main screen without starting any server and checks that the gallery is present and
 * the total starts at "Total Points: 0".
 */
package co.sydelin.ultimatelogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherScreenShowsGalleryAndTotalPoints() throws Exception {
		UltimateLogoQuiz activity = Game.launcher().setup().get();
		assertNotNull((MainMenuGallery) activity.findViewById(R.id.galleryMain));
		assertEquals("Total Points: 0", ((TextView) activity.findViewById(R.id.txtTotalPoints)).getText().toString());
	}
}
