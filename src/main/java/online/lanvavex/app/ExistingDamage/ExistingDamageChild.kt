package online.lanvavex.app.ExistingDamage

/**
 * A page of the existing-damage carousel; the carousel shows its title above it.
 */
interface ExistingDamageChild {
    val title: Int
}
