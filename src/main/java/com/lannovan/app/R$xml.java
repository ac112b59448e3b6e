package com.lannovan.app;

/**
 * Declares no members, so it carries no xml IDs.
 */
public final class R$xml {

}
