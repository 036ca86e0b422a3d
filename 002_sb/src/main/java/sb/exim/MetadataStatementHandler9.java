/*
 * Handler for format version 9, built on the version 10 chain. It intercepts some dc, blank-node
 * and sb predicates and stores their values on BookMetadata. Every other predicate goes to the
 * superclass. stampBook fills in last-saved details that are missing.
 */
package sb.exim;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.openrdf.model.Literal;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

import sb.model.BookMetadata;
import sb.util.SelnovikConstants;

public class MetadataStatementHandler9 extends MetadataStatementHandler10 {
  public int getVersion() { return 9; }

  protected void handleDcNamespace(URI pred, BookMetadata bm, Value obj) {
    // languageIndex is matched and dropped, so it never reaches the superclass.
    if (pred.getLocalName().equals("languageIndex")) {
    } else if (pred.getLocalName().equals("languageName")) {
      handleLanguageName(obj, bm);
    } else if (pred.getLocalName().equals("layout")) {
      handleLayout(obj, bm);
    } else if(pred.getLocalName().equals("languageCountry")) {
      handleLanguageCountry(bm, obj);
    } else if (pred.getLocalName().equals("date")) {
      Date pubDate;
      try {
        // The object must be a Literal. A date that fails to parse becomes an ImportException,
        // which aborts the read.
        pubDate = SelnovikConstants.ISO8601TZ.parse(((Literal) obj).getLabel());
      } catch (ParseException e) {
        throw new ImportException(e);
      }
      bm.setPublishedDate(pubDate);
    } else {
      super.handleDcNamespace(pred, bm, obj);
    }
  }

  protected void handleBNode(URI pred, BookMetadata bm, Object data) {
    if (pred.getLocalName().equals("copyrightYear")) {
      bm.setCopyrightYear(((Literal) data).getLabel());
    } else if (pred.getLocalName().equals("homepage")) {
      // The homepage may come as a URI resource or a literal; both are stored as a string.
      if (data instanceof URI) {
        bm.setCopyrightUrl(((URI) data).getURI());
      } else {
        bm.setCopyrightUrl(((Literal) data).getLabel());
      }
    } else {
      super.handleBNode(pred, bm, data);
    }
  }

  protected void handleSbNamespace(URI pred, BookMetadata bm, Value obj) {
    if (pred.getLocalName().equals("licenseUrl")) {
      bm.setLicenseUrl(((Literal) obj).getLabel());
    } else if (pred.getLocalName().equals("license")) {
      bm.setLicense(((Literal) obj).getLabel());
    } else {
      super.handleSbNamespace(pred, bm, obj);
    }
  }

  /**
   * Existing values are kept. A missing lastSavedDate takes the published date, or the current
   * time if there is none, and a missing lastSavedBy becomes "unknown".
   */
  public void stampBook(BookMetadata bm) {
    if (bm.getLastSavedDate() == null) {
      if (bm.getPublishedDate() != null) {
        bm.setLastSavedDate(new Timestamp(bm.getPublishedDate().getTime()));
      } else bm.setLastSavedDate(new Timestamp(System.currentTimeMillis()));
    }
    if (bm.getLastSavedBy() == null) {
      bm.setLastSavedBy("unknown");
    }
  }
}
