/*
 * Runs the start-up choice of who uses the program: register with a key, activate online, log in
 * as a listed user, create a user or go on as Reader. One frame holds three panels in a
 * CardLayout, and showCard swaps the panel together with its default button. Every successful
 * choice ends in choose or the Reader button, which set selectedUser or the reader flag and
 * dispose the frame, and the caller reads those fields once it has closed. Registering and
 * creating a user each run in one database transaction that is rolled back on failure, with the
 * error shown as a warning while the frame stays open.
 */
package sb.ui.login;

import com.selnovik.key.CodeGenerator;
import com.selnovik.key.KeyManager;
import com.selnovik.key.KeysUpdater;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.Registration;
import sb.Selnovik;
import sb.biz.Permissions;
import sb.biz.UserMaintenanceException;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.util.Base32;
import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;
import sb.widget.SFrame;
import sb.widget.WidgetManager;

/**
 * The registration window. The start of the program shows it while Selnovik is
 * not registered, and to choose a user when there are several; it polls
 * {@link #isVisible()} and then reads {@link #isReader()} and
 * {@link #getSelectedUser()}.
 * <p>
 * The user can register with a key (it must pass
 * {@link Registration#validate(String)}, which only vendor-signed keys do),
 * activate online through the key server ({@link KeysUpdater}), log in as a
 * listed user, create a user (a named reader: the user gets the self-signed
 * SB_READER key), or go on as Reader. Closing the window chooses nothing.
 */
public class LimitFrame extends SFrame {

    /**
     * Prefix of every resource key of the frame's texts and buttons, also passed to SFrame.
     */
    private static final String ID = "sb.ui.login.LimitFrame";

    /**
     * Names under which the three panels are added to pnlCards and later shown by showCard.
     */
    private static final String CARD_REGISTER = "register";
    private static final String CARD_LOGIN = "login";
    private static final String CARD_NEW_USER = "newUser";

    /**
     * Password of the users made here. As for the Reader and for users made
     * from registration keys, logging in asks for none.
     */
    private static final String PASSWORD = "1";

    /**
     * Set from the constructor argument and otherwise only to true, by the Reader button; nothing
     * here sets it back to false.
     */
    private boolean reader;
    /**
     * Cleared by resetAsRegister and set only by choose, so null after closing means no user was
     * picked.
     */
    private User selectedUser;

    /**
     * The widgets are fields because listeners and the reset methods reach across panels to read
     * or clear them.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel pnlCards = WidgetManager.getPanel();
    private final JLabel lblMessage = WidgetManager.getTextLabel();

    private final JTextArea txtKey = WidgetManager.getTextArea();
    private final JButton btnRegister = WidgetManager.getTextButton(ID + ".btnRegister");
    private final JButton btnShowLogin = WidgetManager.getTextButton(ID + ".btnShowLogin");

    private final JComboBox cmbUsers = WidgetManager.getComboBox();
    private final JButton btnLogin = WidgetManager.getTextButton(ID + ".btnLogin");

    private final JTextField txtFirstName = WidgetManager.getTextField();
    private final JTextField txtLastName = WidgetManager.getTextField();
    private final JTextField txtEmail = WidgetManager.getTextField();
    private final JButton btnCreate = WidgetManager.getTextButton(ID + ".btnCreate");

    /**
     * @param reader <code>true</code> when the trial has ended: the user
     *            goes on as Reader unless he registers or picks a user
     */
    public LimitFrame(boolean reader) {
        super(LocaleManager.getLocale(), ID);
        this.reader = reader;
        // Closing only disposes the frame, leaving reader and selectedUser as they are.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel content = WidgetManager.getPanel();
        content.setLayout(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(lblMessage, BorderLayout.NORTH);
        pnlCards.setLayout(cards);
        // The panels must be added before resetAsRegister, which shows the register card and makes
        // btnRegister the default button.
        pnlCards.add(createRegisterPanel(), CARD_REGISTER);
        pnlCards.add(createLoginPanel(), CARD_LOGIN);
        pnlCards.add(createNewUserPanel(), CARD_NEW_USER);
        content.add(pnlCards, BorderLayout.CENTER);
        setContentPane(content);
        installDefaultActions();

        // Runs before pack so the frame is sized around the real message text.
        resetAsRegister();
        pack();
        center();
    }

    /**
     * Shows the registration choices with the state of the trial.
     */
    public void resetAsRegister() {
        selectedUser = null;
        txtKey.setText("");
        String message;
        // After the trial the message gives its full length; otherwise the days left, clamped at
        // 0, so a count of -3 shows as 0.
        if (reader) {
            message = MessageFormat.format(LocaleBundle.loadText(ID + ".TrialExpired"),
                    new Object[] {Integer.valueOf(Selnovik.TRIAL_DAYS)});
        } else {
            message = MessageFormat.format(LocaleBundle.loadText(ID + ".TrialDaysLeft"),
                    new Object[] {Integer.valueOf(Math.max(0, Selnovik.getTrialDaysLeft()))});
        }
        lblMessage.setText(message);
        // Log in is offered only when some user other than the Reader exists; the users are
        // queried anew on every reset.
        btnShowLogin.setEnabled(getLoginUsers().length > 0);
        showCard(CARD_REGISTER, btnRegister);
    }

    /**
     * Shows the list of users to log in as.
     */
    public void showLoginPanel() {
        lblMessage.setText(LocaleBundle.loadText(ID + ".ChooseUser"));
        // The list is refilled on every visit, so users created since the last visit appear.
        cmbUsers.removeAllItems();
        User[] users = getLoginUsers();
        for (User user : users) {
            cmbUsers.addItem(user);
        }
        showCard(CARD_LOGIN, btnLogin);
    }

    /**
     * @return <code>true</code> if the program goes on as Reader, or with the
     *         user chosen after the trial has ended
     */
    public boolean isReader() {
        return reader;
    }

    /**
     * @return the user who registered, logged in or was created, or
     *         <code>null</code>
     */
    public User getSelectedUser() {
        return selectedUser;
    }

    // ------------------------------------------------------------------ panels

    private JComponent createRegisterPanel() {
        JPanel panel = WidgetManager.getPanel();
        panel.setLayout(new GridBagLayout());

        JLabel lblKey = WidgetManager.getTextLabel(ID + ".lblKey");
        lblKey.setLabelFor(txtKey);
        txtKey.setRows(4);
        txtKey.setColumns(48);
        txtKey.setLineWrap(true);
        panel.add(lblKey, constraints(0, 0, 2));
        // The key area spans both columns and takes all spare space, so it grows with the frame.
        GridBagConstraints c = constraints(0, 1, 2);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(WidgetManager.getScrollPane(txtKey), c);
        btnRegister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                register(txtKey.getText());
            }
        });
        JButton btnActivate = WidgetManager.getTextButton(ID + ".btnActivate");
        btnActivate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activateOnline();
            }
        });
        // Online activation sits to the left of Register, which is the default button on this
        // card.
        panel.add(row(new Component[] {btnActivate, btnRegister}, FlowLayout.RIGHT), constraints(0, 2, 2));

        panel.add(new JSeparator(), constraints(0, 3, 2));

        btnShowLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showLoginPanel();
            }
        });
        JButton btnShowNewUser = WidgetManager.getTextButton(ID + ".btnShowNewUser");
        btnShowNewUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The fields are cleared on every visit so an earlier attempt does not remain.
                lblMessage.setText(LocaleBundle.loadText(ID + ".NewUser"));
                txtFirstName.setText("");
                txtLastName.setText("");
                txtEmail.setText("");
                showCard(CARD_NEW_USER, btnCreate);
            }
        });
        panel.add(row(new Component[] {btnShowLogin, btnShowNewUser}, FlowLayout.LEFT), constraints(0, 4, 2));

        JButton btnReader = WidgetManager.getTextButton(ID + ".btnReader");
        btnReader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Going on as Reader does no database work and leaves the cached licence
                // untouched, unlike choose.
                reader = true;
                selectedUser = null;
                dispose();
            }
        });
        GridBagConstraints text = constraints(0, 5, 1);
        text.weightx = 1;
        panel.add(WidgetManager.getTextLabel(ID + ".lblReader"), text);
        panel.add(btnReader, constraints(1, 5, 1));
        return panel;
    }

    private JComponent createLoginPanel() {
        JPanel panel = WidgetManager.getPanel();
        panel.setLayout(new GridBagLayout());
        cmbUsers.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Users are shown as name and e-mail through describe; any other value, such as
                // null, is rendered unchanged.
                return super.getListCellRendererComponent(list, value instanceof User
                        ? describe((User) value) : value, index, isSelected, cellHasFocus);
            }
        });
        addField(panel, 0, ID + ".lblUser", cmbUsers);
        btnLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With an empty list the selected item is null and is passed on as is.
                login((User) cmbUsers.getSelectedItem());
            }
        });
        GridBagConstraints c = constraints(0, 1, 2);
        c.weighty = 1;
        c.anchor = GridBagConstraints.SOUTH;
        panel.add(row(new Component[] {backButton(), btnLogin}, FlowLayout.RIGHT), c);
        return panel;
    }

    private JComponent createNewUserPanel() {
        JPanel panel = WidgetManager.getPanel();
        panel.setLayout(new GridBagLayout());
        addField(panel, 0, ID + ".lblFirstName", txtFirstName);
        addField(panel, 1, ID + ".lblLastName", txtLastName);
        addField(panel, 2, ID + ".lblEmail", txtEmail);
        btnCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Trimmed before use, so fields holding only blanks count as empty.
                createUser(txtFirstName.getText().trim(), txtLastName.getText().trim(),
                        txtEmail.getText().trim());
            }
        });
        GridBagConstraints c = constraints(0, 3, 2);
        c.weighty = 1;
        c.anchor = GridBagConstraints.SOUTH;
        panel.add(row(new Component[] {backButton(), btnCreate}, FlowLayout.RIGHT), c);
        return panel;
    }

    // ----------------------------------------------------------------- choices

    /**
     * Registers with a typed or downloaded key: the key's user is created if
     * unknown and the key stored.
     */
    private void register(String typedKey) {
        // a typed key may hold blanks or line breaks, and 0 and 1 for O and I
        String signature = typedKey.replaceAll("\\s", "").toUpperCase().replace('0', 'O').replace('1', 'I');
        // The key is normalised first, so a typed "ab1 0c" becomes "ABIOC"; the check runs before
        // any transaction, so an invalid key touches no data.
        if (!Registration.validate(signature)) {
            showError(LocaleBundle.loadText(ID + ".InvalidKey"));
            return;
        }
        try {
            DaoManager.startTransaction();
            // The user and the key are stored in one transaction, and choose runs only after the
            // commit.
            User user = UserManager.createUser(signature);
            DaoManager.commitTransaction();
            choose(user);
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            Logger.getLogger(LimitFrame.class).error("Registration failed", e);
            showError(MessageFormat.format(LocaleBundle.loadText(ID + ".RegisterError"),
                    new Object[] {e.getMessage()}));
        }
    }

    /**
     * Asks the key server for the keys of an account; the best registration
     * key among them registers its user.
     */
    private void activateOnline() {
        // With setAddUser(true) a found registration key arrives as an AddUserEvent; it then goes
        // through register and the same validation as a typed key, queued with invokeLater so it
        // runs on the event dispatch thread whatever thread fired the event.
        KeysUpdater updater = new KeysUpdater(this, true);
        updater.setAddUser(true);
        updater.addListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e instanceof KeysUpdater.AddUserEvent) {
                    final Key key = ((KeysUpdater.AddUserEvent) e).getKey();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            register(key.getSignature());
                        }
                    });
                }
            }
        });
        updater.update();
    }

    private void login(User user) {
        try {
            // No password is passed; a missing user or a failed check shows the no-user message.
            UserManager.validateLogin(user == null ? null : user.getUserCode(), null);
            // Reloads the user by code, so choose gets the stored user rather than the object held
            // by the combo box.
            choose(UserManager.getUserByUserCode(user.getUserCode()));
        } catch (UserMaintenanceException e) {
            showError(LocaleBundle.loadText(ID + ".NoUser"));
        }
    }

    /**
     * Creates a user who reads as the Reader does, under his own name: he
     * gets the self-signed SB_READER registration key, so the next start
     * lists him.
     */
    private void createUser(String firstName, String lastName, String email) {
        // Trimmed so a missing part adds no blank: first name "A" with an empty last name gives
        // "A", and both empty give an empty name.
        String name = (firstName + ' ' + lastName).trim();
        try {
            DaoManager.startTransaction();
            // The code is drawn inside the transaction; validateNewLogin then checks name, code
            // and the password given twice as its confirmation.
            String userCode = newUserCode();
            UserManager.validateNewLogin(name, userCode, PASSWORD, PASSWORD);
            SelnovikUser user = UserManager.createUser(firstName, lastName,
                    email.length() == 0 ? null : email, userCode, PASSWORD,
                    LocaleManager.getActiveLocalization());
            // The key is signed locally and stored in the same transaction as the user, so both
            // are kept or both rolled back.
            Key key = new Key(KeyType.REGISTRATION, Level.SB_READER, null, user);
            KeyManager.signKey(key);
            DaoManager.getKeyDao().makePersistent(key);
            DaoManager.commitTransaction();
            choose(user);
        } catch (UserMaintenanceException e) {
            DaoManager.rollbackTransaction();
            // Any UserMaintenanceException from the validation or the creation is reported with
            // the empty-name text.
            showError(LocaleBundle.loadText(ID + ".EmptyName"));
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            Logger.getLogger(LimitFrame.class).error("User not created", e);
            showError(MessageFormat.format(LocaleBundle.loadText(ID + ".RegisterError"),
                    new Object[] {e.getMessage()}));
        }
    }

    /**
     * @return a new random user code of 12 characters, as long as the owner
     *         code of a page item may be
     */
    public static String newUserCode() {
        // Eight random bytes hold 64 bits; as Base32 carries 5 bits per character, the first 12
        // characters keep 60 of them.
        return Base32.encode(Base32.longToBytes(CodeGenerator.getRandom().nextLong())).substring(0, 12);
    }

    private void choose(User user) {
        // Set before dispose so the caller, which waits for the frame to close, finds the user;
        // the cached key and registration info are then cleared to be read again.
        selectedUser = user;
        // the licence may have changed
        Permissions.setRegistrationKey(null);
        Selnovik.resetRegInfo();
        dispose();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * @return the listed users but the Reader, who has his own button
     */
    private static User[] getLoginUsers() {
        List<SelnovikUser> users = UserManager.getUsersList();
        List<User> result = new ArrayList<User>();
        for (SelnovikUser user : users) {
            // Comparing from the constant side keeps a user with a null code instead of failing;
            // only the Reader's fixed code is left out.
            if (!"READERCODE".equals(user.getUserCode())) {
                result.add(user);
            }
        }
        return result.toArray(new User[result.size()]);
    }

    private static String describe(User user) {
        // Missing names count as empty and the result is trimmed, so a user with only the last
        // name "B" shows as "B"; the e-mail is added in angle brackets only when present.
        String name = ((user.getFirstName() == null ? "" : user.getFirstName()) + ' '
                + (user.getLastName() == null ? "" : user.getLastName())).trim();
        return user.getEmail() == null ? name : name + " <" + user.getEmail() + '>';
    }

    private void showCard(String card, JButton defaultButton) {
        cards.show(pnlCards, card);
        // The default button changes with the card, so Enter always triggers the main action of
        // the visible panel.
        getRootPane().setDefaultButton(defaultButton);
    }

    private void showError(String message) {
        // A warning owned by this frame, titled with the frame's title.
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    private JButton backButton() {
        // Each call makes a new button, because a Swing component can sit in one container only;
        // the login and new-user panels each get their own.
        JButton button = WidgetManager.getTextButton(ID + ".btnBack");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetAsRegister();
            }
        });
        return button;
    }

    /**
     * Label in column 0 at natural size, field in column 1 stretched to take the spare width.
     */
    private static void addField(JPanel panel, int y, String labelKey, JComponent field) {
        JLabel label = WidgetManager.getTextLabel(labelKey);
        label.setLabelFor(field);
        panel.add(label, constraints(0, y, 1));
        GridBagConstraints c = constraints(1, y, 1);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(field, c);
    }

    private static JPanel row(Component[] components, int alignment) {
        JPanel panel = WidgetManager.getPanel();
        // Six pixels between components and no vertical gap.
        panel.setLayout(new FlowLayout(alignment, 6, 0));
        for (Component component : components) {
            panel.add(component);
        }
        return panel;
    }

    private static GridBagConstraints constraints(int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        // Cells spanning two columns fill horizontally while single cells keep their natural size;
        // all are anchored left with 4-pixel insets.
        c.fill = width > 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        c.insets = new Insets(4, 4, 4, 4);
        return c;
    }
}
