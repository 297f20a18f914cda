package com.renvivex.sports.draftkit.model.teamrosters;

/**
 * An element of the do_not_count array. The API has only ever been seen to send it empty, so no
 * fields are known and none are kept.
 */
public class DoNotCount {
}
