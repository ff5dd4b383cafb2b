package versionx.facility.GetterSetter;

/**
 * What JsonPlaceHolderApi returns; nothing reads it yet.
 */
public class Post {
}
