/*
 * An empty class with no properties or methods, only a default constructor.
 */
package online.lanvavex.app.domain.interactor

class ValidateNewPasswordUseCase
