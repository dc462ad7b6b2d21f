package online.lanvavex.app.presentation.di;

/**
 * The session's use cases and interactors; they are built from their *_Factory classes.
 */
public class SessionDomainModule {
}
