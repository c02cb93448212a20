package app;

/**
 * Flags shared between screens. hideLoadingOnResume asks the launcher to hide its loading overlay
 * the next time it resumes.
 */
public class AppStateFlags {
    public static boolean hideLoadingOnResume;
}
