package uk.co.ixralin.tini.wap;

/**
 * Marker of the classes that speak the transaction protocol (WTP).
 */
interface WtpDefinitions {
}
