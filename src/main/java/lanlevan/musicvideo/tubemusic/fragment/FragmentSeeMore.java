package lanlevan.musicvideo.tubemusic.fragment;

/**
 * See-more screen (type 6): one section's playlists (FragmentFeatured.section()).
 */
public class FragmentSeeMore extends FragmentFeatured {
}
