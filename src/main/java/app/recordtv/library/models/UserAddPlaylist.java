package app.recordtv.library.models;

/**
 * Empty class with no fields or methods; it holds no state.
 */
public class UserAddPlaylist {

}
