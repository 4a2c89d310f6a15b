// Stand-in for the platform's direct pen input; no pen input service here, so it has no members.
package com.samsung.android.directpeninput;

public class SemDirectPenInput {
}
