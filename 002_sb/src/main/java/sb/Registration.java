/*
 * Decides whether a registration key is acceptable. validate handles current keys parsed by
 * KeyManager and tries the personal, access, pro, pro-upgrade and trial checks in order; the first
 * match wins. validate1_3 handles older name-bound keys. For those, the expected key is a Base32
 * SHA digest of the lowercased name plus a per-edition constant, optionally with a 4-character
 * salt, and it is compared after mapping 0 to O and 1 to I. Only the pro-upgrade check reads the
 * database.
 */
package sb;

import com.selnovik.key.KeyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import sb.dao.DaoManager;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.User;
import sb.util.Base32;

public class Registration {
  public static boolean validate(String regKey) {
	  // A key without a user code is rejected before any level check runs.
	  if (regKey == null || regKey.length() == 0 || KeyManager.getUserCode(regKey) == null) return false;

    if(validate_personal(regKey)) return true;

    if(validate_access(regKey)) return true;

    if(validate_pro(regKey)) return true;

    if(validate_pro_upgrade(regKey)) return true;

    if(validate_trial(regKey)) return true;

    return false;
  }

  public static boolean validate1_3(String fullName, String regKey) {
	  if (regKey == null || regKey.length() == 0) return false;

    // Folding look-alike digits into letters means a key typed with 0 or 1 still matches.
    String modKey = regKey.replace('0', 'O');
    modKey = modKey.replace('1', 'I');

    if(validate_1_2_vanilla(fullName,modKey)) return true;

    if(validate_1_2_pro(fullName,modKey)) return true;

    if(validate_1_0(fullName,modKey)) return true;

    if(validate_trial1_3(fullName,modKey)) return true;

    return false;
  }

  public static boolean validate_1_0(String fullName, String regKey)
  {
    String magic = "DaibotshEb3gontOas0inIbOrsEgg7veejBack2";
    String combo = fullName.toLowerCase() + magic;

    MessageDigest messagedigest = getMessageDigest();
    messagedigest.update(combo.getBytes());

    // The expected key is the first 20 characters of the encoded digest, with the same digit
    // folding applied to both sides.
    String correctRegistrationKey = Base32.encode(messagedigest.digest()).substring(0, 20);
    correctRegistrationKey = correctRegistrationKey.replace('0', 'O');
    correctRegistrationKey = correctRegistrationKey.replace('1', 'I');

    String key = regKey.replace('0', 'O');
    key = key.replace('1', 'I');

    return correctRegistrationKey.equals(key);
  }

  private static boolean validate_1_2(String fullName, String regKey, String magic) {
    // More than 4 characters are needed because the last 4 are the salt.
    if(regKey.length() <= 4) return false;

    String salt = regKey.substring(regKey.length()-4);
    String combo = fullName.toLowerCase() + magic + salt;

    MessageDigest messagedigest = getMessageDigest();
    messagedigest.update(combo.getBytes());

    // Expected = 16 digest characters + salt. Hyphens are stripped from the input before
    // comparing, so "ABCD-...-WXYZ" can match. The salt is taken before stripping, so the last
    // four characters must contain no hyphen.
    String correctRegistrationKey = Base32.encode(messagedigest.digest()).substring(0, 16) + salt;
    correctRegistrationKey = correctRegistrationKey.replace('0', 'O');
    correctRegistrationKey = correctRegistrationKey.replace('1', 'I');

    String key = regKey.replace('0', 'O');
    key = key.replace('1', 'I');
    key = key.replaceAll("-","");

    return correctRegistrationKey.equals(key);
  }

  public static boolean validate_1_2_vanilla(String fullName, String regKey)
  {
    String magic = "DaibotshEb3gontOas0inIbOrsEgg7veejBack2";
    return validate_1_2(fullName, regKey, magic);
  }

  public static boolean validate_trial1_3(String fullName, String regKey)
  {
    String magic = "Q8dnzp39FdkjcnGrewkwoi50BudldEJKld45DKd";
    return validate_1_2(fullName, regKey, magic);
  }

  /**
   * Accepts on the key type alone, with no end-date check.
   */
  public static boolean validate_trial(String regKey) {
    Key key = KeyManager.parseKey(regKey);
    if(key == null) return false;
    if(key.getType() == KeyType.TRIAL) return true;
    return false;
  }

  /**
   * A null end date means no expiry; otherwise the end date must be strictly after the current
   * time.
   */
  public static boolean validate_personal(String regKey) {
    Key key = KeyManager.parseKey(regKey);
    if(key == null ||
        (key.getEndDate() != null &&
          !key.getEndDate().after(new Date())))
      return false;
    return (key.getLevel() == Level.SB_PERSONAL);
  }

  public static boolean validate_access(String regKey) {
    Key key = KeyManager.parseKey(regKey);
    if(key == null ||
        (key.getEndDate() != null &&
          !key.getEndDate().after(new Date())))
      return false;
    return (key.getLevel() == Level.SB_ACCESS);
  }

  public static boolean validate_pro(String regKey) {
    Key key = KeyManager.parseKey(regKey);
    if(key == null ||
        (key.getEndDate() != null &&
          !key.getEndDate().after(new Date())))
      return false;
    return (key.getLevel() == Level.SB_PRO);
  }

  /**
   * Beyond being unexpired, an upgrade key counts only if the user with the key's user code
   * already has a best key at maker or pro level. The transaction is used only for reads and is
   * rolled back on every path after it starts.
   */
  public static boolean validate_pro_upgrade(String regKey) {
    Key key = KeyManager.parseKey(regKey);

    if(key == null ||
       (key.getLevel().isUpgrade()  == false)) {
      return false;
    } else {
      if(key.getEndDate() == null ||
         key.getEndDate().after(new Date()))
      {
        String userCode = KeyManager.getUserCode(regKey);

        DaoManager.startTransaction();

        User user = DaoManager.getUserDao().findByUserCode(userCode);
        if(user == null) {
          DaoManager.rollbackTransaction();
          return false;
        }

        Key bestKey = DaoManager.getKeyDao().findBestRegKey(user);

        DaoManager.rollbackTransaction();
        return (bestKey != null && (bestKey.getLevel().isMaker() || bestKey.getLevel().isPro()));
      } else {
        return false;
      }
    }
  }

  public static boolean validate_vanilla1_3(String fullName, String regKey)
  {
    return (validate_1_0(fullName, regKey) || validate_1_2_vanilla(fullName, regKey));
  }

  public static boolean validate_1_2_pro(String fullName, String regKey)
  {
    String magic = "Mipyancat3defladOjEg4Rhejnak6NanhotMaf0";
    return validate_1_2(fullName, regKey, magic);
  }

  public static boolean validate_1_2_upgrade(String fullName, String regKey)
  {
    String magic = "Elkjf38dflkjFelkje18dfjleDerlkjdfe8dlkj";
    return validate_1_2(fullName, regKey, magic);
  }

  public static boolean validate_1_2_upgrade_keys(String fullName, String newKey)
  {
    return (validate_1_2_pro(fullName, newKey) || validate_1_2_upgrade(fullName, newKey));
  }
  
  /**
   * "SHA" must be available; its absence is rethrown unchecked.
   */
  private static MessageDigest getMessageDigest() {
    try {
      MessageDigest messagedigest = MessageDigest.getInstance("SHA");
      return messagedigest;
    } catch(NoSuchAlgorithmException nosuchalgorithmexception) {
      throw new RuntimeException(nosuchalgorithmexception);
    }
  }

 }
