/*
 * Keeps an ordered list of dialog descriptions and turns them into AlertDialogs built from item
 * rows, buttons and an optional title. Callers describe dialogs in order: startEntries, then for
 * each dialog addDialog, optional button setters, and beginItems, addItem calls and finishItems,
 * because buttons and items attach to the most recently added entry. finishItems shows entries
 * with id 0 at once. Other entries are shown or hidden with toggleDialog and closed with
 * dismissAll. Rows share enable state through enableItems and disableOtherItems, and one key
 * listener turns Enter into synthetic taps on the focused row and Back into the negative button
 * callback plus dismissAll.
 */
package com.studio.collageeditor.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.DialogItemView;
import com.studio.collageeditor.Gui.touch.SelectTouchListener;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class DialogManager {
	/**
	 * Entry type for which buildDialog creates an AlertDialog; entries of any other type are never
	 * shown.
	 */
	public static final int ALERT_TYPE = 0x1000;
	/**
	 * Serves both as an item type and as a case in applyItemLayout. fillBody compares item types
	 * after masking with 0xFF00, so 0x0501 also counts as a question row.
	 */
	public static final int QUESTION_TYPE = 0x0500;
	public static final int FLAG_DISMISS = 8;

	/**
	 * fillBody compares item types by their high byte, but applyItemLayout and the key listener
	 * compare the full value.
	 */
	private static final int NOTIFY_ITEM_TYPE = 0x300;
	private static final int TEXT_ITEM_TYPE = 0x900;

	private static final int BLACK_COLOR = 0xff000000;
	
	/**
	 * Used for resources and preferences, and in the title helpers as the activity whose layout
	 * inflater builds the custom title.
	 */
	private Context context = null;
	/**
	 * Null until startEntries runs and again after clearEntries; addDialog needs the list to
	 * exist.
	 */
	private ArrayList<DialogEntry> entries = null;
	/**
	 * Collects rows between beginItems and finishItems; addItem needs beginItems to have run
	 * first.
	 */
	private ArrayList<DialogItem> pendingItems = null;
	/**
	 * Content for entries whose customBody flag is set; buildDialog uses it only when it is
	 * non-null.
	 */
	private View bodyView = null;
    
	/**
	 * One row of a dialog body. fillBody fills in layout, and the enable, layout and key handling
	 * later work on that view.
	 */
	private class DialogItem {
		String text;
		private int type;
		private int id;
		/**
		 * Preference key read by canShowItems for notify rows; when it is null the row does not
		 * affect whether the dialog shows.
		 */
		private String versionKey = null;
        private SelectTouchListener.ClickCallback checkCallback = null;
        private LinearLayout layout = null;
	}

	/**
	 * label is the resolved string for textId and stays null when the resource lookup returns
	 * null. Positive buttons carry showListener; the others carry clickListener.
	 */
	private class ButtonInfo {
		private int textId;
		private String label;
		private DialogInterface.OnClickListener clickListener = null;
        private DialogInterface.OnShowListener showListener = null;
	}
	
	/**
	 * Describes one dialog and holds the Dialog built from it. dialog is reset to null only when
	 * this class cancels it, so a dialog the user closed keeps its reference, which is why callers
	 * also test isShowing.
	 */
	private class DialogEntry {
		
		private int type;
		private int id;
		private int titleId;
		private int theme;
		private boolean modal;
		private String title = null;
		// true when bodyView is used as the dialog's content
		private boolean customBody = false;
		
        private ArrayList<DialogItem> items = null;
        
        private ButtonInfo positive = null;
        private ButtonInfo negative = null;
        private ButtonInfo neutral = null;
		private Dialog dialog = null;

		/**
		 * Window offset from the top-left used by setPosition; null keeps the default placement.
		 */
		Point position;
	}
	
	/**
	 * The key listener is created here so that every body fillBody builds can attach the same
	 * instance.
	 */
	public DialogManager(Context context)  {
	    this.context = context;
	    
	    initKeyListener();
	}
	
	/**
	 * Drops every entry together with its rows, buttons and position, without cancelling any
	 * dialog that is still open.
	 */
	public void clearEntries() {
		if (entries != null) {
			// i is never incremented because remove(0) shifts the rest down, so the loop drains
			// the list from the front.
			for (int i = 0; i < entries.size();) {
				DialogEntry entry = entries.remove(i);
				entry.position = null;

				entry.negative = null;
				entry.neutral = null;

				if (entry.items != null) {
					entry.items.clear();
				}
			}
			entries.clear();
		}
		// After this, startEntries must run again before addDialog.
		entries = null;
	}
	
	
	/**
	 * Returns true when the int stored under versionKey in the PhotoEditor preferences is below
	 * the installed versionCode. A missing key reads as 0, so with versionCode 12 an unsaved key
	 * gives 0 < 12 and true, while a stored 12 gives false.
	 */
	private boolean isNewerVersion(String versionKey) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = CollageUtils.getPackageInfo(context);
        SharedPreferences savedPref = CollageUtils.getPreferences(context, "PhotoEditor", Context.MODE_PRIVATE);
        int savedVersion = savedPref.getInt(versionKey, 0);
        int bodyVersion = packageInfo.versionCode;
        boolean versionDiff = savedVersion < bodyVersion;
        if (versionDiff) return true;
        return false;
    }

	
	/**
	 * Resizes an inflated row according to ViewState.isEnabled(): when it is false the _port
	 * dimensions are used, otherwise the _land ones. Views are reached by walking up from
	 * R.id.text or R.id.filename_edit, so the row layouts must nest those views inside
	 * LinearLayouts for the casts to hold.
	 */
	private void applyItemLayout(LinearLayout item, int type) {
		Resources res = context.getResources();
		int wait_notify_dialog_port = res.getDimensionPixelSize(R.dimen.noti_dialog_port);
		int wait_notify_dialog_land = res.getDimensionPixelSize(R.dimen.noti_dialog_land);
		
		
        TextView itemName = null;
        LayoutParams itemParams = null;
        LayoutParams itemToParams = null;
        LinearLayout itemFromLayout = null;
        LayoutParams itemFromParams = null;
        LinearLayout dialog_body = null;
        LinearLayout dialog_title = null;
        LayoutParams dialogTitleParams = null;
        EditText editText = null;
        
        
        switch(type) {
		// The grandparent of the text view gets the fixed width, not the row itself.
		case NOTIFY_ITEM_TYPE:
            itemName = (TextView)item.findViewById(R.id.text);
            dialog_body = (LinearLayout) itemName.getParent();
            dialog_title = (LinearLayout) dialog_body.getParent();
            dialogTitleParams = (LayoutParams) dialog_title.getLayoutParams();
            
            
            if (!ViewState.isEnabled()) {
            	dialogTitleParams.width = wait_notify_dialog_port;
            } else {
            	dialogTitleParams.width = wait_notify_dialog_land;
            }
            dialogTitleParams.leftMargin = 0;
            dialogTitleParams.rightMargin = 0;
            
            dialog_title.setLayoutParams(dialogTitleParams);
            
            break;
		// Both branches stretch the body and its container; they differ only in whether the text
		// view wraps its content or fills the width.
		case QUESTION_TYPE:
            itemName = (TextView)item.findViewById(R.id.text);
            dialog_body = (LinearLayout) itemName.getParent();
            itemParams = (LayoutParams) dialog_body.getLayoutParams();
            dialog_title = (LinearLayout) dialog_body.getParent();
            dialogTitleParams = (LayoutParams) dialog_title.getLayoutParams();
            itemToParams = (LayoutParams) itemName.getLayoutParams();
            int btn_dialog_width = res.getDimensionPixelSize(R.dimen.question_dialog_minus_1);
            int padding = res.getDimensionPixelSize(R.dimen.margin);
            
            Configuration config = res.getConfiguration();
            if (!ViewState.isEnabled()) {
            	itemParams.width = LayoutParams.MATCH_PARENT;
            	dialogTitleParams.width = LayoutParams.MATCH_PARENT;
            	itemToParams.width = LayoutParams.WRAP_CONTENT;
            	itemToParams.gravity = Gravity.CENTER_VERTICAL;
            	itemToParams.leftMargin = padding;
            	itemToParams.rightMargin = padding;

            } else {
            	int dlg_width = res.getDimensionPixelSize(R.dimen.question_dialog_land);
            	itemParams.width = LayoutParams.MATCH_PARENT;
            	dialogTitleParams.width = LayoutParams.MATCH_PARENT;
            	itemToParams.width = LayoutParams.MATCH_PARENT;
            	itemToParams.rightMargin = padding;
            	itemToParams.gravity = Gravity.CENTER_VERTICAL;
            	itemToParams.leftMargin = padding;
            }
            
            dialog_body.setLayoutParams(itemParams);
            dialog_title.setLayoutParams(dialogTitleParams);
            itemName.setLayoutParams(itemToParams);
        	break;
		// The edit field is inset inside its container by the margin on each side. For example, a
		// 600px container with a 24px left margin leaves a 552px field, and the height is reduced
		// the same way using the top margin.
		case TEXT_ITEM_TYPE:
            editText = (EditText)item.findViewById(R.id.filename_edit);
            itemParams = (LayoutParams) editText.getLayoutParams();
            itemFromLayout = (LinearLayout) editText.getParent();
            itemFromParams = (LayoutParams) itemFromLayout.getLayoutParams();
            if(!ViewState.isEnabled()) {
                int dialog_width = res.getDimensionPixelSize(R.dimen.input_dialog_width_port);
                int dialog_height = res.getDimensionPixelSize(R.dimen.input_dialog_height_port);
                int left_margin = res.getDimensionPixelSize(R.dimen.input_dialog_left_margin_port);
                int top_margin = res.getDimensionPixelSize(R.dimen.input_dialog_top_margin_port);

                itemFromParams.width = dialog_width;
                itemFromParams.height = dialog_height;
                itemFromParams.gravity = Gravity.CENTER;
                // When CollageUtils.DEVICE starts with this prefix, the field and its container
                // share the _edge width and no margin is taken off.
                if (CollageUtils.DEVICE.startsWith("tblte")) {
                	dialog_width = res.getDimensionPixelSize(R.dimen.input_dialog_width_port_edge);
                    itemParams.width = dialog_width;
                    itemFromParams.width = dialog_width;
                } else {
                	itemParams.width = dialog_width - left_margin * 2;
                }
                itemParams.height = dialog_height - top_margin * 2;
            } else {
            	int dialog_width = res.getDimensionPixelSize(R.dimen.input_dialog_width_land);
            	int dialog_height = res.getDimensionPixelSize(R.dimen.input_dialog_height_land);
            	int left_margin = res.getDimensionPixelSize(R.dimen.input_dialog_left_margin_land);
           		int top_margin = res.getDimensionPixelSize(R.dimen.input_dialog_top_margin_land);

                itemFromParams.width = dialog_width;
                itemFromParams.height = dialog_height;
                itemFromParams.gravity = Gravity.CENTER;
           		itemParams.width = dialog_width - left_margin * 2;
                itemParams.height = dialog_height - top_margin * 2;
            }
        	break;
        }
	}
	
	/**
	 * Re-runs applyItemLayout on the rows of the first showing alert dialog; rows of hidden
	 * dialogs keep their old sizes.
	 */
	public void reapplyLayouts() {
	    int i;
	    if(entries != null) {
	        DialogEntry entry = null;
	        for(i = 0; i < entries.size(); i++) {
	            entry = entries.get(i);
	            if((entry.dialog != null) && (entry.dialog.isShowing()))
	                break;
	            // Reset on every non-matching pass, so after the loop entry is non-null only if
	            // the break was taken.
	            entry = null;
	        }
	        if((entry != null) && (entry.type == ALERT_TYPE) && (entry.dialog instanceof AlertDialog)) {
	            if(entry.items != null) {
	                for(i = 0; i < entry.items.size(); i++) {
	                    DialogItem item = entry.items.get(i);
	                    // The full item type is passed, so only rows whose type equals one of the
	                    // constants exactly are resized.
	                    applyItemLayout(item.layout, item.type);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Shows the entry with this id if it is not showing and hides it if it is, cancelling every
	 * other entry's dialog, so only entries with this id can stay open. Unlike showEntry it does
	 * not consult canShowItems, and it always returns false.
	 */
	public boolean toggleDialog(int id) {

		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
	
			    DialogEntry entry = entries.get(i);
			    if (entry.id == id) {
			        if ((entry.dialog != null) && (entry.dialog.isShowing())) {
			            // already showing: toggle it off
			            entry.dialog.cancel();
			            entry.dialog = null;
			        } else if (entry.type == ALERT_TYPE) {
			            // Only alert entries build a dialog; any other type is left closed.
			            Dialog dialog = buildDialog(entry);
			            // A string title takes precedence over titleId.
			            if (entry.title != null)
			                applyTitleText(dialog, entry.title, entry.theme);
			            else
			                applyTitle(dialog, entry.titleId, entry.theme);
			            // For customBody entries the content is bodyView, set in buildDialog, so
			            // rows and position are skipped.
			            if (!entry.customBody) {
			                fillBody(entry, dialog, entry.items);
			                setPosition(dialog, entry.position);
			            }
			            dialog.show();
			            entry.dialog = dialog;
			            
			        }
			    } else {
			        // dismiss
			        if (entry.dialog != null) {
			            entry.dialog.cancel();
			            entry.dialog = null;
			        }
			    }
			}
		}
		return false;
	}
	
	/**
	 * Checks only that an entry with this id was added, not that it is shown.
	 */
	public boolean hasDialog(int id) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
			    DialogEntry entry = entries.get(i);
				if (entry.id == id)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * If several entries share the id, the last one holding a dialog decides the result.
	 */
	public boolean isDialogShowing(int id) {
		boolean showing = false;
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
			    DialogEntry entry = entries.get(i);
				if (entry.id == id && entry.dialog != null)
					showing = entry.dialog.isShowing();
			}
		}
		
		return showing;
	}
	
	/**
	 * Cancels every entry's dialog and drops all the references. Returns true if at least one
	 * dialog was showing at that moment.
	 */
	public boolean dismissAll() {
		boolean anyShowing = false;
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
			    DialogEntry entry = entries.get(i);
				Dialog dialog = entry.dialog;
				if (dialog != null) {
					if (dialog.isShowing())
						anyShowing = true | anyShowing;
					dialog.cancel();
				}
				entry.dialog = null;
			}
		}
		
		return anyShowing;
	}
	
	public void onAttachView(View view) {}
	
	/**
	 * Appends an entry that stays hidden until toggleDialog shows it, or finishItems when id is 0.
	 * Being last, it is the entry the button setters and finishItems act on. startEntries must
	 * have run first.
	 */
	public void addDialog(int type, int id, int titleId, boolean modal,
			Point point, int theme) {

		DialogEntry entry = new DialogEntry();
		entry.type = type;
		entry.id = id;
		entry.titleId = titleId;
		entry.modal = modal;
		entry.position = point;
		entry.theme = theme;
		entries.add(entry);
	}
	
	public void beginItems() {
		pendingItems = new ArrayList();
	}
	
	public void finishItems() {

		DialogEntry entry = lastEntry();
		if (entry != null) {
			// If no entry exists, the collected rows are discarded.
			entry.items = pendingItems;
		}
		pendingItems = null;
		// Every id-0 entry without a dialog is shown, not just the last one, so an earlier id-0
		// entry whose dialog dismissAll cleared appears again.
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
			    DialogEntry dialog = entries.get(i);
				// entries with id 0 are shown as soon as their items are set
				if ((dialog.id == 0) && (dialog.dialog == null)) {
					showEntry(dialog);
				}				
			}
		}
	}
	
	private DialogEntry lastEntry() {
		DialogEntry entry = null;
		if ((entries == null) || (entries.isEmpty()))
			return null;
		int size = entries.size();
		entry = entries.get(size - 1);
		return entry;
	}
	
	/**
	 * Must be called between beginItems and finishItems; the row text is resolved from resId here.
	 */
	public void addItem(int type, int idDialog, int length, int resId, Bitmap bitmap,
			SelectTouchListener.ClickCallback checkListener) {
		DialogItem item = new DialogItem();
		item.type = type;
		item.text = CollageUtils.getStringResource(context, resId);
		item.id = idDialog;
		item.checkCallback = checkListener;
		pendingItems.add(item);
	}
	
	/**
	 * Applies only when the last entry is an alert. The listener runs when the dialog is shown,
	 * and buildDialog gives the button an empty click handler, so pressing it just closes the
	 * dialog.
	 */
	public void setPositiveButton(int text, DialogInterface.OnShowListener listener) {
		if ((entries == null) || (entries.isEmpty())) return;
		int size = entries.size();
	    DialogEntry entry = entries.get(size - 1);
	    if (entry.type != ALERT_TYPE) return;
	    ButtonInfo info = new ButtonInfo();
	    info.textId = text;
	    if (CollageUtils.getStringResource(context, text) != null)
	        info.label = CollageUtils.getStringResource(context, text);
	    info.showListener = listener;
	    entry.positive = info;
	}
	
	/**
	 * The Back key handler also invokes this listener, once per text row, for dialogs that contain
	 * such rows.
	 */
	public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
		if ((entries == null) || (entries.isEmpty())) return;
		int size = entries.size();
	    DialogEntry entry = entries.get(size - 1);
	    if (entry.type != ALERT_TYPE) return;
	    ButtonInfo info = new ButtonInfo();
	    info.textId = text;
	    if (CollageUtils.getStringResource(context, text) != null)
	        info.label = CollageUtils.getStringResource(context, text);
	    info.clickListener = listener;
	    entry.negative = info;
	}
	
	/**
	 * Follows the same rules as the negative setter: it acts on the last entry, only for alerts,
	 * and replaces any earlier neutral button.
	 */
	public void setNeutralButton(int text, DialogInterface.OnClickListener listener) {
		if ((entries == null) || (entries.isEmpty())) return;
		int size = entries.size();
	    DialogEntry entry = entries.get(size - 1);
	    if (entry.type != ALERT_TYPE) return;
	    ButtonInfo info = new ButtonInfo();
	    info.textId = text;
	    if (CollageUtils.getStringResource(context, text) != null)
	        info.label = CollageUtils.getStringResource(context, text);
	    info.clickListener = listener;
	    entry.neutral = info;
	}
	
	/**
	 * Works across all entries, not only the one shown; enableItems undoes it.
	 */
	public void disableOtherItems(View view) {
	    if (entries != null) {
	        for (int i = 0; i < entries.size(); i++) {
	        	DialogEntry entry = entries.get(i);
	            if (entry.items != null) {
	                for (int j = 0; j < entry.items.size(); j++) {
	                    DialogItem item = entry.items.get(j);
	                    LinearLayout layout = item.layout;
	                    if ((layout != null) && (layout != view)) {
	                        layout.setEnabled(false);
	                    }
	                }
	            }
	        }
	    }
	}
	
	public void enableItems() {
	    if (entries != null) {
	        for (int i = 0; i < entries.size(); i++) {
	        	DialogEntry entry = entries.get(i);
	            if (entry.items != null) {
	                for (int j = 0; j < entry.items.size(); j++) {
	                    DialogItem item = entry.items.get(j);
	                    LinearLayout layout = item.layout;
	                    if (layout != null) {
	                        layout.setEnabled(true);
	                        // Also clears the pressed state of each row's first child, so every
	                        // bound row must have at least one child.
	                        layout.getChildAt(0).setPressed(false);
	                    }
	                }
	            }
	        }
	    }
	}
	
	
	/**
	 * Replaces the list without cancelling dialogs held by the old entries.
	 */
	public void startEntries() {
		entries = new ArrayList();
	}
	
	/**
	 * Returns null for any type other than ALERT_TYPE, so callers check the type before calling.
	 */
	private Dialog buildDialog(DialogEntry entry) {
		Dialog dialog = null;
		
		switch (entry.type) {
		case ALERT_TYPE:
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			if (entry.positive != null) {
	            // setPositiveButton stores no click listener, so the else branch runs and gives
	            // the positive button an empty listener.
	            if(entry.positive.clickListener != null) {
						// If CollageUtils.isActionLabel accepts the resolved label, the button
						// shows its uppercased text; otherwise the builder resolves textId itself.
						// The same choice is made for every button.
						if(CollageUtils.isActionLabel(context, entry.positive.label)) {
	                       ad.setPositiveButton(CollageUtils.toUpperString(entry.positive.label), entry.positive.clickListener);
						} else
	                		        ad.setPositiveButton(entry.positive.textId, entry.positive.clickListener);
			} else {
					if(CollageUtils.isActionLabel(context, entry.positive.label)) {
	                       ad.setPositiveButton(CollageUtils.toUpperString(entry.positive.label), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
								});
						} else
	                		        ad.setPositiveButton(entry.positive.textId, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
	               				 });
				}
			} 
			if (entry.negative != null) {
			    if(CollageUtils.isActionLabel(context, entry.negative.label)) {
	                       ad.setNegativeButton(CollageUtils.toUpperString(entry.negative.label), entry.negative.clickListener);
			    } else
			        ad.setNegativeButton(entry.negative.textId, entry.negative.clickListener);
			}
			if (entry.neutral != null) {
			    if(CollageUtils.isActionLabel(context, entry.neutral.label)) {
	                       ad.setNeutralButton(CollageUtils.toUpperString(entry.neutral.label), entry.neutral.clickListener);
			    } else
			        ad.setNeutralButton(entry.neutral.textId, entry.neutral.clickListener);
			}
			// bodyView is made non-focusable and unselected before it becomes the content.
			if ((entry.customBody) && (bodyView != null)) {
				bodyView.setFocusable(false);
				bodyView.setSelected(false);
				ad.setView(bodyView);
			}
			dialog = ad.create();
			// The show listener is set on the created dialog because AlertDialog.Builder has no
			// setter for it.
			if (entry.positive != null && entry.positive.showListener != null)
				dialog.setOnShowListener(entry.positive.showListener);
			configureWindow(dialog, entry.modal);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * A titleId of 0 removes the title. Otherwise a custom title is inflated from the context's
	 * layout inflater, which needs the context to be a PhotoRetouching or MultiGridActivity, since
	 * customTitleView stays null for any other context. Non-alert dialogs instead get R.id.title
	 * in their existing layout updated.
	 */
	private void applyTitle(Dialog dialog, int titleId, int theme) {
		TextView title = null;
		View customTitleView = null;
		if (dialog instanceof AlertDialog) {
			if (titleId == 0)
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			else {
				if(context instanceof PhotoRetouching)
                                   customTitleView = ((PhotoRetouching)context).getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
				else if(context instanceof MultiGridActivity) {
					customTitleView = ((MultiGridActivity)context).getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
                                }
				title = (TextView) customTitleView.findViewById(R.id.title);
				// Titles set by id use black text here, while the other branch and applyTitleText
				// use #007990.
				title.setTextColor(Color.parseColor("#000000"));
				title.setText(titleId);
				((AlertDialog) dialog).setCustomTitle(customTitleView);
			}
		} else {
			if (titleId != 0) {
				title = (TextView) dialog.findViewById(R.id.title);
				if (title != null) {
					title.setText(titleId);
					title.setTextColor(Color.parseColor("#007990"));
				}
			}
		}
	}

	/**
	 * Works like applyTitle for a literal string, but inflates the custom title only when the
	 * context is a PhotoRetouching. toggleDialog and showEntry call it only with a non-null title.
	 */
	private void applyTitleText(Dialog dialog, String str,
			int theme) {
		TextView title = null;
		View customTitleView = null;
		if (dialog instanceof AlertDialog) {
			if (str == null)
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			else {
				if(context instanceof PhotoRetouching)
					customTitleView = ((PhotoRetouching)context).getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
				title = (TextView) customTitleView.findViewById(R.id.title);
				title.setText(str);
				title.setTextColor(Color.parseColor("#007990"));
				((AlertDialog) dialog).setCustomTitle(customTitleView);
			}
		} else {
			if (str != null) {
				title = (TextView) dialog.findViewById(R.id.title);
				if (title != null) {
					title.setText(str);
					title.setTextColor(Color.parseColor("#007990"));
				}
			}
		}
	}
	
	/**
	 * The window background is white when CollageUtils.isSupported() is true and transparent
	 * otherwise, and the window wraps its content. setCancelable(false) stops the framework from
	 * cancelling on Back, but the key listener from fillBody still calls dismissAll on Back.
	 */
	private void configureWindow(Dialog dialog, boolean modal) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!CollageUtils.isSupported()){
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (modal) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
			
	}
	
	/**
	 * Returns true unless a notify row with a versionKey says otherwise. With several such rows
	 * the last one checked wins, so results of true then false give false. A failed package lookup
	 * keeps the previous value, and a null or empty list gives true.
	 */
	private boolean canShowItems(ArrayList<DialogItem> items) {
		boolean canShow = true;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
			    DialogItem item = items.get(i);
				if (item.type == NOTIFY_ITEM_TYPE) {
					try {
						if (item.versionKey != null)
							canShow = isNewerVersion(item.versionKey);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return canShow;
	}
	
    
	private void onItemBound(DialogItemView view) {
	}
	
	/**
	 * Builds the body as a vertical LinearLayout inside a ScrollView, with one DialogItemView per
	 * row. Each view is stored in item.layout for the enable, layout and key handling. Nothing is
	 * attached when items is null.
	 */
	private void fillBody(DialogEntry entry, 
			Dialog dialog, ArrayList<DialogItem> items) {
		ScrollView scroller = new ScrollView(context);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
				
		scroller.addView(ll);
		scroller.setFocusable(false);
		// Any touch on the scroller re-enables all rows; returning false lets the ScrollView still
		// scroll.
		scroller.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            enableItems();
	            return false;
	        }
	    });
		
		if (items != null) {
			DialogItem item = null;
			DialogItemView itemView = null;
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				itemView = new DialogItemView(context);
				item.layout = itemView;
				itemView.setId(item.id);
				// Only the high byte selects the row kind, so 0x0305 & 0xFF00 = 0x0300 picks the
				// notify layout. Types matching no case still add an empty view.
				switch (item.type & 0xFF00) {
					case NOTIFY_ITEM_TYPE:
				        // Notify rows choose their layout by theme. With any other theme no layout
				        // is inflated, yet the colour and check listener are still set.
				        if(entry.theme == android.R.style.Theme_DeviceDefault_Dialog) {
					        itemView.inflateLayout(R.layout.body_notify_layout);
			            	applyItemLayout(itemView, NOTIFY_ITEM_TYPE);
					        if (item.text != null) {
				    	        itemView.setTextColor(BLACK_COLOR);
				        	    itemView.setText(item.text);
					        }
	                    } else if (entry.theme == android.R.style.Theme_DeviceDefault_Light_Dialog) {
	                    	itemView.inflateLayout(R.layout.body_notify_photoeditor_intro_layout);
			            	applyItemLayout(itemView, NOTIFY_ITEM_TYPE);
					        if (item.text != null) {
				    	        itemView.setTextColor(BLACK_COLOR);
				        	    itemView.setText(item.text);
				        	    onItemBound(itemView);
					        }
	                    }
	                    itemView.setTextColor(BLACK_COLOR);
	                    // SelectTouchListener receives this manager together with the row's
	                    // callback.
	                    itemView.setCheckButtonListener(new SelectTouchListener(this, item.checkCallback));
					    break;
					case QUESTION_TYPE:
					    itemView.inflateLayout(R.layout.body_question_layout);
		            	applyItemLayout(itemView, QUESTION_TYPE);
						if (item.text != null) {
			    	        itemView.setTextColor(BLACK_COLOR);
			        	    itemView.setText(item.text);
			        	    onItemBound(itemView);
						}
	                    itemView.setCheckButtonListener(new SelectTouchListener(this, item.checkCallback));
	                    

					    break;
					case TEXT_ITEM_TYPE:
					        itemView.inflateLayout(R.layout.body_text_layout);
			            	applyItemLayout(itemView, TEXT_ITEM_TYPE);
					    if (item.text != null) {
					    	itemView.setEditTextColor(BLACK_COLOR);
			    	        itemView.setTextColor(BLACK_COLOR);
			        	    itemView.setText(item.text);
			        	    onItemBound(itemView);
					    }
					    break;
				}
				ll.addView(itemView);
			}
			// The shared key listener is attached only when there are rows.
			dialog.setOnKeyListener(mKeyListener);
			// The scroller becomes the alert's content; other dialogs must already contain
			// R.id.dialog_body.
			if (dialog instanceof AlertDialog) {
				((AlertDialog) dialog).setView(scroller);
			} else {
				LinearLayout layout = (LinearLayout) dialog
						.findViewById(R.id.dialog_body);
				layout.addView(scroller);
			}
		}
	}
	


	/**
	 * With TOP|LEFT gravity, the x and y attributes act as offsets from the top-left edge; with
	 * null the window keeps its default gravity.
	 */
	private void setPosition(Dialog dialog, Point targetPosition) {
		if (targetPosition != null) {
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
			dialog.getWindow().getAttributes().x = targetPosition.x;
			dialog.getWindow().getAttributes().y = targetPosition.y;
		}
	}
	
	/**
	 * Any existing dialog for the entry is cancelled first. If the entry is not an alert or
	 * canShowItems refuses, the entry is left with no dialog. The return value is always false.
	 */
	private boolean showEntry(DialogEntry entry) {
		boolean result = false;
		if (entry != null) {
			if (entry.dialog != null) {
				entry.dialog.cancel();
				entry.dialog = null;
			}
			if (entry.type == ALERT_TYPE && canShowItems(entry.items)) {
			    Dialog dialog = buildDialog(entry);
                            if (entry.title != null)
                                applyTitleText(dialog, entry.title, entry.theme);
                            else
                                applyTitle(dialog, entry.titleId, entry.theme);
                            // Unlike toggleDialog, rows and position are applied here even to
                            // customBody entries.
                            fillBody(entry, dialog, entry.items);
                            setPosition(dialog, entry.position);
                            dialog.show();
                            entry.dialog = dialog;
			}
		}
		return result;
	}
	
	/**
	 * A single listener shared by every body fillBody builds; it finds its entry by comparing the
	 * Dialog it is given.
	 */
	private DialogInterface.OnKeyListener mKeyListener = null;
	
	private void initKeyListener (){
		mKeyListener = new DialogInterface.OnKeyListener() {
			@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Key events the system has cancelled are passed on untouched.
			if(event.isCanceled())
				return false;
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				final int action = event.getAction();
				if (action == KeyEvent.ACTION_UP) {
					ArrayList<DialogItem> items = null;
					// The last entry whose dialog matches supplies the rows; entries must be
					// non-null on this path.
					for(DialogEntry e : entries) {
						items = e.dialog == dialog ? e.items : items;
					}
					
					LinearLayout target = null;
					for(DialogItem di : items) {
						// A notify row whose checkbox has focus gets a synthetic tap on the
						// checkbox and handling ends there. Among the other rows, the last focused
						// one becomes the target. The exact type comparison treats masked variants
						// as other rows.
						if (di.type == NOTIFY_ITEM_TYPE) {
							DialogItemView itemView = (DialogItemView) di.layout;
							if(itemView.isCheckboxFocused()) {
								target = di.layout;
	    						CheckBox checkbox = (CheckBox) di.layout.findViewById(R.id.checkbox);
								if(checkbox != null) {
	
									long downTime = SystemClock.uptimeMillis();
									long eventTime = SystemClock.uptimeMillis();
									// A DOWN then an UP at (0,0) in the view's own coordinates
									// makes the view handle a tap.
									MotionEvent touch = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
									checkbox.dispatchTouchEvent(touch);
									downTime = SystemClock.uptimeMillis();
									eventTime = SystemClock.uptimeMillis();
									touch = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
									checkbox.dispatchTouchEvent(touch);
									return false;
								}
							}
						} else {
							if(di.layout.isFocused()) {
								target = di.layout;
							}
						}
					}
	    					
					// target can also be a notify row whose checkbox view was not found, in which
					// case the whole row is tapped.
					if (target != null) {
						long downTime = SystemClock.uptimeMillis();
						long eventTime = SystemClock.uptimeMillis();
						MotionEvent touch = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
						target.dispatchTouchEvent(touch);
						downTime = SystemClock.uptimeMillis();
						eventTime = SystemClock.uptimeMillis();
						touch = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
						target.dispatchTouchEvent(touch);
					}
				}
			}
			// On Back release, the matching entry's negative listener runs once per text row, so
			// such entries need a negative button. dismissAll then closes every managed dialog,
			// not only this one.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				final int action = event.getAction();
    			if (action == KeyEvent.ACTION_UP && entries != null) {
    				for(DialogEntry entry : entries) {
    					if(entry.dialog == dialog) {
    						for(DialogItem item : entry.items) {
    							if (item.type == TEXT_ITEM_TYPE) {
    								entry.negative.clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    							}
    						}
    					}
    				}
    				dismissAll();
				}
    			
    		}
    		// Returning false lets the dialog continue its own key handling, so a cancelable
    		// dialog may also cancel itself on Back.
    		return false;
    		}
    	};
	}

}
