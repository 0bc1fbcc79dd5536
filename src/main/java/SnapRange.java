/**
 * A dropped piece snaps when one of its corners lies closer to a target point than the sum of
 * these two distances, counted as |dx| + |dy|.
 */
public interface SnapRange {

	int limits[] = { 6, 6 };
}
