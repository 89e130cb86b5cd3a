package co.sydelin.ultimatelogoquiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The level gallery of the main menu (R.id.galleryMain in main.xml).
 */
@SuppressWarnings("deprecation")
public class MainMenuGallery extends Gallery {

	public MainMenuGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
