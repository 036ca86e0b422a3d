package sb.biz;

import java.sql.Date;
import java.util.LinkedList;

import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.model.Thingy;

public class BookPublisher {
  public BookPublisher() {
  }

  /**
   * Validates the book's properties and sets the book's status as published
   *
   * @param selnovik The book to be published.
   */
  public static void publish(Selnovik selnovik) {
    BookMetadata bm = selnovik.getBookMetadata();
    PublishValidater.ValidationInfo info = PublishValidater.validate(bm);
    if (!info.valid()) {
      throw new IllegalArgumentException("Book Properties Invalid: " + info.invalidField());
    }

    changeOwner(selnovik);

    selnovik.getBookMetadata().setPublishedDate(new Date(System.currentTimeMillis()));
  }

  /* gives the editable thingies to the book's creator */
  public static void changeOwner(Selnovik selnovik) {
    String derCreator = selnovik.getBookMetadata().getCreatorUserCode();
    for (Thingy thingy : new LinkedList<Thingy>(selnovik.getAllThingiesAndRepeatingThingies())) {  // loop is safe against removal of thingy during loop
      if (DrmManager.isEditable(thingy))
        thingy.changeOwner(derCreator);
    }
  }
}
