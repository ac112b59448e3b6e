package com.lannovan.app;

/**
 * Declares no members, so it carries no drawable IDs.
 */
public final class R$drawable {

}
