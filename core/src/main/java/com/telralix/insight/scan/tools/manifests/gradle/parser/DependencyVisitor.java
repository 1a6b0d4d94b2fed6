package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.ListVersionConstraint;
import com.telralix.insight.scan.tools.manifests.gradle.model.LocationAware;
import com.telralix.insight.scan.tools.manifests.gradle.model.Version;
import com.telralix.insight.scan.tools.manifests.gradle.model.VersionConstraint;

import java.util.List;

import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.GStringExpression;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;

/**
 * Builds dependencies from string and map notations. A following artifact or version block is
 * applied to the dependency created most recently.
 */
public class DependencyVisitor extends BaseCodeVisitor
{

  /**
   * Never reset, so a later artifact or version clause writes into whichever dependency was
   * created last before it.
   */
  private ExternalDependency lastDependency;

  public DependencyVisitor(final BuildModel model) {
    super(model);
  }

  /**
   * We make multiple passes and visit this AST class which also handles some of the sub-trees that are related to our interest when we
   * encounter a methodCallExpression. One example of that are the clauses related to expanded artifact and syntax for declaring dependencies
   *
   * <pre>
   * {@code
   * compile("abc:xyz:1.0") {
   *   artifact {
   *     classifier='<some classifier value>'
   *   }
   * }
   * }
   * </pre>
   */
  @Override
  public void childVisitMethodCallExpression(final MethodCallExpression methodCallExpression) {
    // This is best described with the example below where, when you're visiting a node that is method call expression - you might be in a
    // version clause or an artifact clause with respect to the dependency that you visited most recently - so within this visitor, you should
    // be able to handle these clauses.
    //
    // compile("abc:xyz:1.0") {
    //   artifact {
    //     classifier='<classifier-value>'
    //   }
    //
    //   // prefer can also be reject, require, strictly
    //   version {
    //     prefer '<range-version>'
    //   }
    // }
    handleExpandedArtifactSyntax(methodCallExpression);
    handleExpandedVersionSyntax(methodCallExpression);
  }

  private void handleExpandedVersionSyntax(final MethodCallExpression methodCallExpression) {
    // Remember to handle expanded artifact and version syntax only if we're in the dependencies path AND
    // in version path.
    if (lastDependency != null && isInVersion() && isInDependencies()) {
      Expression arguments = methodCallExpression.getArguments();
      if (arguments instanceof ArgumentListExpression) {
        ArgumentListExpression argumentListExpression = (ArgumentListExpression) arguments;
        if (argumentListExpression.getExpressions().size() > 0) {
          // Every constant or GString argument is applied. For reject '1.0', '1.1' both are added;
          // for strictly, require and prefer with several arguments, the last one wins.
          for (Expression expression : argumentListExpression) {
            if (expression instanceof ConstantExpression || expression instanceof GStringExpression) {
              String method = methodCallExpression.getMethod().getText();
              switch (method) {
              case "strictly":
                // strictly version
                final VersionConstraint strictlyConstraint = new VersionConstraint(expression.getText());
                addLocationInfo(strictlyConstraint, methodCallExpression);
                lastDependency.getVersion().setStrictly(strictlyConstraint);
                break;
              case "require":
                // require version
                final VersionConstraint requireConstraint = new VersionConstraint(expression.getText());
                addLocationInfo(requireConstraint, methodCallExpression);
                lastDependency.getVersion().setRequire(requireConstraint);
                break;
              case "prefer":
                // prefer version
                final VersionConstraint preferConstraint = new VersionConstraint(expression.getText());
                addLocationInfo(preferConstraint, methodCallExpression);
                lastDependency.getVersion().setPrefer(preferConstraint);
                break;
              case "reject":
                // Note - we accumulate all of the rejects under a list and take that to be the version constraint rather than a string
                // representation of the version constraint.
                if (lastDependency.getVersion().getReject() == null) {
                  // The first reject creates the list and takes that call's location. Later
                  // rejects for the same dependency only append values.
                  ListVersionConstraint constraint = new ListVersionConstraint();
                  addLocationInfo(constraint, methodCallExpression);
                  lastDependency.getVersion().setReject(constraint);
                }
                lastDependency.getVersion().getReject().addValue(expression.getText());
                break;
              }
            }
          }
        }
      }
    }
  }

  private void addLocationInfo(LocationAware constraint, Expression expression) {
    constraint.setLineNumber(expression.getLineNumber())
        .setColumnNumber(expression.getColumnNumber())
        .setLastLineNumber(expression.getLastLineNumber())
        .setLastColumnNumber(expression.getLastColumnNumber());
  }

  private void handleExpandedArtifactSyntax(final MethodCallExpression methodCallExpression) {
    // Remember to handle expanded artifact and version syntax only if we're in the dependencies path.
    if (lastDependency != null && isInArtifact() && isInDependencies()) {
      Expression arguments = methodCallExpression.getArguments();
      if (arguments instanceof ArgumentListExpression) {
        ArgumentListExpression argumentListExpression = (ArgumentListExpression) arguments;
        if (argumentListExpression.getExpressions().size() > 0) {
          // Only the first argument is read, for example classifier 'jdk8'.
          Expression expression = argumentListExpression.getExpression(0);
          if (expression instanceof ConstantExpression || expression instanceof GStringExpression) {
            String method = methodCallExpression.getMethod().getText();
            if ("classifier".equals(method)) {
              // set the classifier to the same.
              lastDependency.setClassifier(expression.getText());
            } else if ("extension".equals(method)) {
              // set the extension to the same
              lastDependency.setExtension(expression.getText());
            }
          }
        }
      }
    }
  }

  /**
   * Passing dependencies:
   * <p>
   * compile "group:name:version" compile 'group:name:version' compile("group:name:version") compile('group:name:version') compile "$group:$name" compile group = '<some group>'
   */
  @Override
  public void visitArgumentlistExpression(final ArgumentListExpression argumentListExpression) {
    // File, project and exclude arguments are not visited any further.
    if (isFileDependency() || isProjectDependency() || isInExcludeClause()) {
      // Returning skips the child walk, so nothing inside files(...), fileTree(...), project(...)
      // or any exclude is read as a coordinate.
      return;
    }

    if (isInDependencies()) {
      List<Expression> expressions = argumentListExpression.getExpressions();
      for (Expression expression : expressions) {
        if (expression instanceof ConstantExpression || expression instanceof GStringExpression) {
          // Each string argument in the list becomes its own dependency. For example,
          // "org.x:lib:1.2:jdk8@zip" gives group org.x, name lib, version 1.2, classifier jdk8 and
          // extension zip. The configuration name is the innermost call, such as implementation. A
          // single token such as "lib" is skipped, and parts after the fourth are ignored.
          String[] deps = expression.getText().split(":");
          if (deps.length >= 2) {
            // Using the minimum required fields to create an external dependency and ignoring the unknown ones encountered.
            ExternalDependency dependency = new ExternalDependency(model)
                .setGroup(deps[0])
                .setName(deps[1])
                .setConfigurationName(getHeadOfMethodStack())
                .setCallPath(getDependencyCallPath());

            // Check if there is a version. If there's no version, the version value stays null.
            if (deps.length == 2) {
              // split drops trailing empty strings, so "g:n:" also lands here with a valueless
              // Version.
              dependency.setVersion(new Version());
            } else {
              // There was a version.
              dependency.setVersion(new Version(deps[2]));
            }

            dependency.setLineNumber(expression.getLineNumber())
                .setColumnNumber(expression.getColumnNumber())
                .setLastLineNumber(expression.getLastLineNumber())
                .setLastColumnNumber(expression.getLastColumnNumber());

            if (deps.length >= 4) {
              // "jdk8" keeps extension jar, "jdk8@" gives just the classifier, and "@zip" gives
              // classifier "" and extension zip.
              String[] extras = deps[3].split("@");

              // The part before the @ sign is the classifier
              if (extras.length >= 1) {
                dependency.setClassifier(extras[0]);
              }

              // The part after the @ sign is the extension
              if (extras.length == 2) {
                dependency.setExtension(extras[1]);
              }
            }
            model.addDependency(dependency);

            // Remember the last dependency to pick the version (expanded syntax)
            lastDependency = dependency;
          }
        }
      }
    }

    // Still descends, so map arguments nested here reach visitMapExpression.
    super.visitArgumentlistExpression(argumentListExpression);
  }

  @Override
  public void visitMapExpression(final MapExpression mapExpression) {
    /**
     * Passing dependencies:
     * <pre>
     *
     * {@code
     * compile([group: something, name: anything, version: 1.0])
     * compile(group : something, name : anything, version : 1.0)
     * compile([group: "$project.group", name: 'anything', version: 1.0])
     * }
     * </pre>
     */
    if (isInDependencies() && !isInExcludeClause() && !isFileDependency() && !isProjectDependency()) {

      // Any map under dependencies, outside file and project calls, creates a dependency, even one with none of the keys below. In
      // that case group, name and version stay null.
      List<MapEntryExpression> mapEntryExpressions = mapExpression.getMapEntryExpressions();
      // if we got here we have at least one dependency declared
      ExternalDependency dependency = new ExternalDependency(model)
          .setConfigurationName(getHeadOfMethodStack())
          .setCallPath(getDependencyCallPath());

      for (MapEntryExpression mapEntryExpression : mapEntryExpressions) {
        String key = mapEntryExpression.getKeyExpression().getText();
        Expression valueExpression = mapEntryExpression.getValueExpression();
        // If the valueExpression is just a variable, then this
        // part will mark it with a `$` prefix to make sure that the
        // resolver-strategy has the ability to resolve it.
        String value = valueExpression.getText();
        // A bare variable is turned into a placeholder, so version: springVersion becomes
        // "$springVersion". Other expressions keep their source text.
        if (valueExpression instanceof VariableExpression) {
          value = "$" + value;
        }
        switch (key) {
        case "group":
          dependency.setGroup(value);
          break;
        case "name":
          dependency.setName(value);
          break;
        case "version":
          dependency.setVersion(new Version(value));
          break;
        case "classifier":
          dependency.setClassifier(value);
          break;
        // In map notation the key "ext" sets the extension.
        case "ext":
          dependency.setExtension(value);
          break;
        }
      }
      // The location covers the whole map, not a single entry.
      dependency.setLineNumber(mapExpression.getLineNumber())
          .setColumnNumber(mapExpression.getColumnNumber())
          .setLastLineNumber(mapExpression.getLastLineNumber())
          .setLastColumnNumber(mapExpression.getLastColumnNumber());
      model.addDependency(dependency);
      lastDependency = dependency;
    }
    // Still descends, so nested calls are visited with the method stack in place.
    super.visitMapExpression(mapExpression);
  }
}
