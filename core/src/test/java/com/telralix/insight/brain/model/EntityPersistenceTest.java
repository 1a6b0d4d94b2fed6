/*
 * Persists one instance each of five entity types in a single committed transaction, then reads
 * each back by id through a new entity manager and compares its fields. The factory for the
 * brain-model unit is built once for the class and closed after all its tests.
 */
package com.telralix.insight.brain.model;

import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

import com.telralix.insight.brain.model.configuration.ProprietaryConfig;
import com.telralix.insight.brain.model.configuration.ldap.LdapConnection;
import com.telralix.insight.brain.model.legal.ComponentLegalPartStatus;
import com.telralix.insight.brain.model.legal.CopyrightOverride;
import com.telralix.insight.brain.model.sourcecontrol.GitImplementation;
import com.telralix.insight.brain.model.sourcecontrol.SourceControlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The hand-enhanced entities run under OpenJPA: every entity of the unit maps to a table, and values written
 * through the enhanced setters come back from the database.
 */
class EntityPersistenceTest
{
  /**
   * Static because the BeforeAll and AfterAll methods that open and close it must be static under
   * JUnit's default per-method test instances.
   */
  private static EntityManagerFactory factory;

  @BeforeAll
  static void start() {
    factory = Persistence.createEntityManagerFactory("brain-model");
  }

  @AfterAll
  static void stop() {
    factory.close();
  }

  @Test
  void entitiesAreStoredAndReadBack() {
    // Every entity gets its id set by hand before persist; these ids are the keys the finds below
    // use.
    final CopyrightOverride copyright = new CopyrightOverride("a1", "b2", "(c) 2024 Example", ComponentLegalPartStatus.DISABLED,
        "copyright-9");
    copyright.setId("copyright-override-1");
    final SourceControlConfiguration sourceControl = new SourceControlConfiguration();
    sourceControl.setId("scm-1");
    sourceControl.setGitImplementation(GitImplementation.NATIVE);
    final RepositoryAncestor ancestor = new RepositoryAncestor();
    ancestor.setId("repository-1");
    ancestor.setAncestorId("organization-1");
    ancestor.setAncestorDistance(2);
    ancestor.setAncestorType(OwnerType.ORGANIZATION);
    final LdapConnection ldap = new LdapConnection();
    ldap.setId("ldap-connection-1");
    ldap.setServerId("ldap-server-1");
    ldap.setSystemPassword("secret".toCharArray());
    final ProprietaryConfig proprietary = new ProprietaryConfig("organization-1", List.of("com.example"), List.of(".*internal.*"));
    proprietary.setId("proprietary-1");

    // The first manager is closed after commit, so the finds below start from an empty persistence
    // context and must load from the database rather than return the same objects.
    EntityManager entityManager = factory.createEntityManager();
    entityManager.getTransaction().begin();
    // Five persist calls in one transaction, so the single commit writes all five rows.
    List.of(copyright, sourceControl, ancestor, ldap, proprietary).forEach(entityManager::persist);
    entityManager.getTransaction().commit();
    entityManager.close();

    entityManager = factory.createEntityManager();
    final CopyrightOverride storedCopyright = entityManager.find(CopyrightOverride.class, "copyright-override-1");
    // Enum fields (legal status, git implementation, owner type) must come back as the same
    // constants they were stored as.
    assertEquals(ComponentLegalPartStatus.DISABLED, storedCopyright.getStatus());
    assertEquals("(c) 2024 Example", storedCopyright.getContent());
    assertEquals("copyright-9", storedCopyright.getComponentCopyrightId());
    assertEquals(GitImplementation.NATIVE, entityManager.find(SourceControlConfiguration.class, "scm-1").getGitImplementation());
    final RepositoryAncestor storedAncestor = entityManager.find(RepositoryAncestor.class, "repository-1");
    assertEquals(OwnerType.ORGANIZATION, storedAncestor.getAncestorType());
    assertEquals("organization-1", storedAncestor.getAncestorId());
    assertEquals(2, storedAncestor.getAncestorDistance());
    final LdapConnection storedLdap = entityManager.find(LdapConnection.class, "ldap-connection-1");
    assertEquals("ldap-server-1", storedLdap.getServerId());
    // The password is a char array, so it is compared element by element; assertEquals would
    // compare array identity and fail.
    assertArrayEquals("secret".toCharArray(), storedLdap.getSystemPassword());
    final ProprietaryConfig storedProprietary = entityManager.find(ProprietaryConfig.class, "proprietary-1");
    // Both string lists come back as equal lists.
    assertEquals(List.of("com.example"), storedProprietary.getPackages());
    assertEquals(List.of(".*internal.*"), storedProprietary.getRegexes());
    entityManager.close();
  }
}
