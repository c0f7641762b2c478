/*
 * Exercises the photo vault from the home screen: the folder list, the photo picker, the move into
 * the vault directory and the full-screen viewer. setUp writes a small tree in external storage,
 * with three images under Camera, one under Trips and a text file under Notes, and installs a stub
 * MediaStore provider. Each screen is opened from the intent the previous screen recorded. Image
 * loading and the move do not finish at once, so some steps sleep briefly and idle the looper
 * until they are done.
 */
package com.melsano.air.call.manager.code;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsano.air.call.manager.R;
import com.melsano.air.call.manager.stubs.MediaStoreProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws IOException {
        // A finger on the screen puts it in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Registered under MediaStore's authority, so MediaStore queries made in the app resolve
        // to the stub.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        write("Camera/a.jpg");
        // The extension is upper case, yet Camera is counted as 3 images, so extensions are
        // matched without regard to case.
        write("Camera/b.PNG");
        write("Camera/c.jpeg");
        write("Trips/d.jpg");
        // A folder with no image, which the folder list leaves out; only two tiles remain.
        write("Notes/n.txt");
    }

    private void write(String path) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are the path text, not image data; the checks rely only on file names and
            // on whether files exist.
            out.write(path.getBytes());
        }
    }

    private ChooseFoldertoaddInPhotovoltActivity openFolders() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.gallaryLinearlayout).performClick();
        return Robolectric.buildActivity(ChooseFoldertoaddInPhotovoltActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private ChoosePhotosfromFoldertoAddinVolt openCamera() {
        return openPhotos(openFolders(), "Camera");
    }

    private ChoosePhotosfromFoldertoAddinVolt openPhotos(ChooseFoldertoaddInPhotovoltActivity folders, String name) {
        tile(folders, name).performClick();
        // The folder tile starts the picker for a result; the recorded intent is used to build it.
        Intent picker = shadowOf(folders).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChoosePhotosfromFoldertoAddinVolt.class, picker).setup().get();
    }

    private View tile(ChooseFoldertoaddInPhotovoltActivity folders, String name) {
        // Tiles follow the order of directorywithimages, so a folder's tile is found by the index
        // of its full path in that list.
        int position = folders.directorywithimages.indexOf(new File(storage, name).getPath());
        // getChildAt counts visible children, which matches the position only while the grid shows
        // its first item, as it does for these small folders.
        return ((GridView) folders.findViewById(R.id.gridview)).getChildAt(position);
    }

    private static View photo(ChoosePhotosfromFoldertoAddinVolt picker, int position) {
        return ((GridView) picker.findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.profilePicture);
    }

    /**
     * Down, held past the long-press time, up: as a finger does it. A photo that lands during the
     * press lays the grid out again, which cancels the press, so the grid's photos load first.
     */
    private static void longPress(View view, int imageId) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        View grid = view;
        while (!(grid instanceof GridView)) {
            grid = (View) grid.getParent();
        }
        int waits = 0;
        for (int i = 0; i < ((GridView) grid).getChildCount(); i++) {
            ImageView image = ((GridView) grid).getChildAt(i).findViewById(imageId);
            // The waits counter is shared by all tiles: at most 100 rounds of 20 ms in total, so a
            // stuck load cannot hang the test. The loop moves on as soon as no tile has a URI
            // still loading.
            while (waits++ < 100 && ImageLoader.getInstance().getLoadingUriForView(image) != null) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
        }
        long down = SystemClock.uptimeMillis();
        // One second of looper time is longer than the long-press timeout, so the posted
        // long-press runs before the up event arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void folderListShowsImageFoldersWithCountAndFirstImage() {
        ChooseFoldertoaddInPhotovoltActivity folders = openFolders();
        GridView grid = folders.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.foldernametextView1)).getText().toString());
            assertEquals(folders.directorywithimages.get(i), new File(folders.bitmapArray.get(i)).getParent());
        }
        // Compared as a set, because the order of the listing is not fixed here.
        assertEquals(new HashSet<String>(Arrays.asList("Camera(3)", "Trips(1)")), names);
    }

    @Test
    public void pickerSelectsPhotosAndSelectsOrClearsAll() throws InterruptedException {
        ChoosePhotosfromFoldertoAddinVolt picker = openCamera();
        assertEquals(3, ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount());
        longPress(photo(picker, 0), R.id.profilePicture);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.SelectionModeRelativeLayout).getVisibility());
        assertEquals("1 Selected", text(picker, R.id.photosCountTextView));
        photo(picker, 1).performClick();
        assertEquals("2 Selected", text(picker, R.id.photosCountTextView));
        View selectAll = picker.findViewById(R.id.selectAllPhotoButton);
        selectAll.performClick();
        assertEquals("3 Selected", text(picker, R.id.photosCountTextView));
        // A second press with all three chosen clears the selection down to 0.
        selectAll.performClick();
        assertEquals("0 Selected", text(picker, R.id.photosCountTextView));
        picker.findViewById(R.id.selectArrowImageButton).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.titleRelativeLayout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.SelectionModeRelativeLayout).getVisibility());
    }

    @Test
    public void afterSelectAllScrolledTilesLoadTheirOwnPhotos() throws IOException {
        // Thirty more photos, p10 to p39, bring Camera to 33, enough that the grid has to scroll
        // and reuse tiles.
        for (int i = 10; i < 40; i++) {
            write("Camera/p" + i + ".jpg");
        }
        ChoosePhotosfromFoldertoAddinVolt picker = openCamera();
        picker.findViewById(R.id.selectAllPhotoButton).performClick();
        shadowOf(getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.gridview);
        // Scrolling by one grid height brings up tiles that were bound after select all.
        grid.scrollListBy(grid.getHeight());
        ImageView lastTile = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.profilePicture);
        String uri = ImageLoader.getInstance().getLoadingUriForView(lastTile);
        assertTrue(uri, String.valueOf(uri).startsWith("file://" + grid.getItemAtPosition(grid.getLastVisiblePosition()) + "_"));
    }

    @Test
    public void pickerOpensEmptyOnFolderGoneSinceListing() {
        ChooseFoldertoaddInPhotovoltActivity folders = openFolders();
        // The folder is emptied and deleted after the list was built, so the picker opens on a
        // path that no longer exists and shows zero photos.
        for (File file : new File(storage, "Trips").listFiles()) {
            file.delete();
        }
        new File(storage, "Trips").delete();
        assertEquals(0, ((GridView) openPhotos(folders, "Trips").findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void moveButtonMovesChosenFoldersIntoVaultAndCloses() throws InterruptedException {
        ChooseFoldertoaddInPhotovoltActivity folders = openFolders();
        // A long press selects Camera and enters selection mode; the arrow then leaves that mode
        // and hides the button bar.
        longPress(tile(folders, "Camera"), R.id.folderPicture);
        assertEquals("1 SELECTED", text(folders, R.id.photosCountTextView));
        folders.findViewById(R.id.selectArrowImageButton).performClick();
        assertEquals(View.GONE, folders.findViewById(R.id.buttonLinearLayout).getVisibility());
        // Selection starts over here: a new long press on Camera, then a plain click that adds
        // Trips while selection mode is on.
        longPress(tile(folders, "Camera"), R.id.folderPicture);
        tile(folders, "Trips").performClick();
        assertEquals("2 SELECTED", text(folders, R.id.photosCountTextView));
        folders.findViewById(R.id.moveToVaultButton).performClick();
        // The move is polled instead of awaited: up to 100 rounds of 50 ms, with the looper idled
        // each round so that posted work can finish the activity.
        for (int i = 0; i < 100 && !folders.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(folders.isFinishing());
        // Each file keeps its folder and name under the vault root, and its original is gone;
        // Notes/n.txt was never chosen, so it stays.
        File vault = new File(storage, ".Secured/.SystemData/.Images");
        for (String path : new String[] {"Camera/a.jpg", "Camera/b.PNG", "Camera/c.jpeg", "Trips/d.jpg"}) {
            assertTrue(path, new File(vault, path).exists());
            assertFalse(path, new File(storage, path).exists());
        }
        assertTrue(new File(storage, "Notes/n.txt").exists());
    }

    @Test
    public void viewerPagesByButtonsAndProximity() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
        ChoosePhotosfromFoldertoAddinVolt picker = openCamera();
        // Outside selection mode a click opens the viewer on the second photo, position 1.
        photo(picker, 1).performClick();
        ActivityController<ImageFullScreenViewActivity> controller = Robolectric.buildActivity(ImageFullScreenViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        ImageFullScreenViewActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View next = viewer.findViewById(R.id.nextButton);
        View previous = viewer.findViewById(R.id.previousButton);
        next.performClick();
        // Two nexts from 1 stop at 2, the last of the three pages, so next does not wrap around.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        previous.performClick();
        assertEquals(1, pager.getCurrentItem());
        // From 1, two previous clicks stop at 0, the first page.
        previous.performClick();
        previous.performClick();
        assertEquals(0, pager.getCurrentItem());
        controller.pause();
        // Pausing unregisters the viewer as a sensor listener; resuming must register it again for
        // the reading below to arrive.
        assertFalse(shadowOf(sensorManager).hasListener(viewer));
        controller.resume();
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
        // A near reading after resume moves from page 0 to page 1, so the sensor pages forward.
        assertEquals(1, pager.getCurrentItem());
    }
}
