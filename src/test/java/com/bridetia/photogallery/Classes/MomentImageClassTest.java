package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.content.Intent;

import com.bridetia.photogallery.ModelUtils.AppData;
import com.bridetia.photogallery.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opened as the Moment tab opens it, on March 2026. The tests are those of the base. */
@RunWith(RobolectricTestRunner.class)
public class MomentImageClassTest extends MediaGridScreenTest {

    @Override
    Intent intent() {
        return new Intent().putExtra(AppData.EXTRA_ALBUM_NAME, "March 2026");
    }

    @Override
    Class<? extends Activity> screen() {
        return MomentImageClass.class;
    }

    @Override
    int gridId() {
        return R.id.gvMomentItem;
    }

    @Override
    String title() {
        return "Moment";
    }

    @Override
    String shownE() {
        return trips.getPath();
    }
}
