package com.amazon.ssmsys.networksystemadvisor.cli;

/**
 * This class defines the possible states that the CLI can be in. The CLI is in any of these overriding  three
 * states or no override state
 */
public enum CliState {
    NOISE_OVERRIDE,
    SIGNAL_STRENGTH_OVERRIDE,
    CONGESTION_OVERRIDE,
    NO_OVERRIDE
}
