// Stands in for the wiki server's test framework: the JUnit runner of REST tests against a running server.
package com.atlassian.confluence.test.stateless;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a test class against the server at the system property baseurl.confluence. Around the
 * class, outermost first: baseClassRules, the @Fixture static fields set up in declaration order,
 * a superclass's first (torn down after the class), the class's own @ClassRules, then @BeforeClass
 * and the tests. Static @Inject fields of the test class and those of @InjectableRule rules get the
 * clients.
 */
public class ConfluenceStatelessRestTestRunner extends BlockJUnit4ClassRunner {
    protected static final Logger LOG = LoggerFactory.getLogger(ConfluenceStatelessRestTestRunner.class);

    protected RuleChain baseClassRules;

    private Injector injector;

    public ConfluenceStatelessRestTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        prepareProductInstanceConfiguration();
        try {
            prepareForConfluenceTesting();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    /**
     * Hook to find or configure the server before the clients are made.
     */
    protected void prepareProductInstanceConfiguration() {
    }

    /**
     * Makes the clients, as admin, injects them into the test class and starts an empty
     * baseClassRules.
     */
    protected void prepareForConfluenceTesting() throws IOException {
        ConfluenceRestClient restClient = new ConfluenceRestClient(System.getProperty("baseurl.confluence"));
        injector = new Injector(restClient, new ConfluenceRpcClient(restClient));
        injector.inject(getTestClass().getJavaClass(), null);
        baseClassRules = RuleChain.emptyRuleChain();
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        baseRules().forEach(this::injectRule);
        return baseClassRules.apply(withFixtures(super.classBlock(notifier)), getDescription());
    }

    @Override
    protected List<TestRule> classRules() {
        List<TestRule> rules = super.classRules();
        rules.forEach(this::injectRule);
        return rules;
    }

    @Override
    protected List<TestRule> getTestRules(Object target) {
        List<TestRule> rules = super.getTestRules(target);
        rules.forEach(this::injectRule);
        return rules;
    }

    private void injectRule(TestRule rule) {
        if (rule.getClass().isAnnotationPresent(InjectableRule.class)) {
            injector.inject(rule);
        }
    }

    /**
     * The rules of baseClassRules; RuleChain keeps them in a private field.
     */
    @SuppressWarnings("unchecked")
    private List<TestRule> baseRules() {
        try {
            Field rules = RuleChain.class.getDeclaredField("rulesStartingWithInnerMost");
            rules.setAccessible(true);
            return (List<TestRule>) rules.get(baseClassRules);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the rules of baseClassRules", e);
        }
    }

    private Statement withFixtures(Statement statement) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                TestFixture.injector = injector;
                // a superclass's fixtures come before its subclass's
                Deque<Class<?>> classes = new ArrayDeque<>();
                for (Class<?> type = getTestClass().getJavaClass(); type != null; type = type.getSuperclass()) {
                    classes.push(type);
                }
                try {
                    for (Class<?> type : classes) {
                        for (Field field : type.getDeclaredFields()) {
                            if (field.isAnnotationPresent(Fixture.class) && Modifier.isStatic(field.getModifiers())) {
                                field.setAccessible(true);
                                ((TestFixture<?>) field.get(null)).get();
                            }
                        }
                    }
                    statement.evaluate();
                } finally {
                    TestFixture.tearDownAll();
                }
            }
        };
    }
}
