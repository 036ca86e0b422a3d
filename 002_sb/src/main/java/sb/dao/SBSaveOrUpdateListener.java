package sb.dao;

import org.hibernate.HibernateException;
import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultSaveOrUpdateEventListener;

import sb.model.Thingy;

/**
 * This allows us to calculate the hash for a thingy during save. 
 * 
 * This is a little hacky.
 *
 */
public class SBSaveOrUpdateListener extends DefaultSaveOrUpdateEventListener {

	public SBSaveOrUpdateListener() {		
	}

	@Override
	public void onSaveOrUpdate(SaveOrUpdateEvent event) throws HibernateException {
		if (event.getObject() instanceof Thingy) {
			Thingy thingy = (Thingy)event.getObject();
			thingy.setDataHash(thingy.getThingyData().getCurrentHash());
		}
		super.onSaveOrUpdate(event);
	}

}
