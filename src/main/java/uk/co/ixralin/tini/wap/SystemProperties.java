package uk.co.ixralin.tini.wap;

/**
 * Marker of the classes that make up the WAP server.
 */
interface SystemProperties {
}
