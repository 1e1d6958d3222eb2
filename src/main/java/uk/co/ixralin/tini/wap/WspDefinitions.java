package uk.co.ixralin.tini.wap;

/**
 * Marker of the classes that speak the session protocol (WSP).
 */
interface WspDefinitions {
}
