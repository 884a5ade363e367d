package lanlevan.musicvideo.tubemusic.fragment;

/**
 * Discover tab (type 2): the same page as the Top chart tab over the server's other playlists.
 */
public class FragmentDiscover extends FragmentFeatured {
}
