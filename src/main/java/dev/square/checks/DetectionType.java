/*
 * Names the kinds of address detection: VPN, proxy, or both.
 */
package dev.square.checks;

enum DetectionType {
    VPN, PROXY, ALL
}
