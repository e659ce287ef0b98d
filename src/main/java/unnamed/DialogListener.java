package unnamed;

/**
 * Passed to the TextBox draw chain. TextBox only tests it against null: with no listener it draws
 * the scroll bar itself.
 */
public interface DialogListener {
}
