/*
 * Empty common base type for the backend request classes in this package.
 */
package com.obrilia.backend;

public class BaseBackend {
}
