package jp.mivinia;

/**
 * An empty public class with no members or behavior of its own.
 */
public class PlaceholderBase {
}
