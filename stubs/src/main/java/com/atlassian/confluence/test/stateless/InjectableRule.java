// Stands in for the wiki server's test framework: marks a rule whose @Inject fields the runner fills.
package com.atlassian.confluence.test.stateless;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a rule class whose @Inject fields, inherited ones too, the runner fills with its clients.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectableRule {
}
