/*
 * Robolectric tests of the playlist screen. A content provider registered under the media
 * authority answers every media-store query with the rows in the static rows field, which each
 * test sets through start before the activity is built. The tests cover the listed titles and
 * artists, the empty-store toast, the permission request when access is not granted, and the
 * intent that a row tap sends to the player screen.
 */
package com.norbenia.ahmednageb.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The playlist as BaseActivity shows it for the extra playlist=2, over a media store of test rows. */
@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {
    /**
     * Rows in the provider's column order: _id, title, artist, _data (the file path).
     */
    static final Object[][] SONGS = {
            {1L, "First Song", "Singer A", "/music/first.mp3"},
            {2L, "Second Song", "Singer B", "/music/second.mp3"},
    };
    /**
     * Read by the provider at query time. Because it is static, the value start stores here is
     * what the activity's query sees.
     */
    static Object[][] rows = SONGS;

    /** Android's media store, answering every query with the rows above. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the Uri, projection, selection and order. Each query gets the same four
            // columns and every row in rows, and none at all when rows is empty.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title", "artist", "_data"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers the provider under the authority "media", the one MediaStore content Uris use,
     * before the activity starts querying. Storage permission is granted only when asked for.
     */
    private BaseActivity start(Object[][] mediaRows, boolean granted) {
        rows = mediaRows;
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("playlist", 2);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMediaStoreSongsWithTitleAndArtist() {
        ListView list = start(SONGS, true).findViewById(R.id.lvPlaylist);
        // Both rows reach the adapter.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // getView builds each row, so its title and artist views can be read.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(SONGS[i][1], text(row, R.id.tv_title_item));
            assertEquals(SONGS[i][2], text(row, R.id.tv_artist_item));
        }
    }

    @Test
    public void noSongsToastsNoMusicFound() {
        // An empty cursor must bring the "No music found" toast and an empty list.
        ListView list = start(new Object[0][], true).findViewById(R.id.lvPlaylist);
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void withoutPermissionItAsksAndStaysEmpty() {
        // Without the permission, the screen must ask for it and list nothing.
        BaseActivity denied = start(SONGS, false);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, ((ListView) denied.findViewById(R.id.lvPlaylist)).getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensThePlayerWithTheList() {
        BaseActivity activity = start(SONGS, true);
        ListView list = activity.findViewById(R.id.lvPlaylist);
        // Clicks the second row, position 1 with id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        // player=3 selects the player screen, and pos is the tapped row.
        assertEquals(3, next.getIntExtra("player", 0));
        assertEquals(1, next.getIntExtra("pos", -1));
        // The song list travels as a Parcelable list, in the same order and with each column
        // carried over.
        ArrayList<Song> songs = next.getExtras().getParcelableArrayList("songlist");
        assertEquals(2, songs.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(SONGS[i][1], songs.get(i).getTitle());
            assertEquals(SONGS[i][2], songs.get(i).getArtist());
            assertEquals(SONGS[i][3], songs.get(i).getPath());
        }
        // The same extra also reads back as a Serializable ArrayList.
        assertTrue(next.getSerializableExtra("songlist") instanceof ArrayList);
    }
}
