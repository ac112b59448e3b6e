package com.lannovan.app;

/**
 * Declares no members, so it carries no view IDs.
 */
public final class R$id {

}
