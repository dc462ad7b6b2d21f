package online.lanvavex.app.presentation.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per backend configuration: dropped with the config component when the server
 * changes.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigScope {
}
