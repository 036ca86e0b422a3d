/*
 * Single callback, passed a Selnovik when its ideas change.
 */
package sb.model;

public interface IdeaListener {
	
	void ideasChanged(Selnovik booklet);

}
