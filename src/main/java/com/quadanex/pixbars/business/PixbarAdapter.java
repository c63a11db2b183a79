/*
 * Binds each stored pixbar setting record to an expandable list row and writes the user's edits
 * back. getView inflates a row layout once, wires listeners that reach the row's record through a
 * ViewHolder, then on every call points the holder at the record for that position and copies its
 * values into the widgets. Each listener changes one field on that record, saves it with
 * PixbarDataAccess.setItem and usually calls Utilities.refreshServicePixbar so the change takes
 * effect. Seek bars save only when a drag ends, while their text and colour previews follow every
 * progress change.
 */
package com.quadanex.pixbars.business;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.PixbarDomain;

import java.util.ArrayList;

/**
 * Adapter over a caller-supplied list of PixbarDomain records; the base class gets resource id 0
 * because getView inflates its own row layout.
 */
public class PixbarAdapter
        extends
        ArrayAdapter<PixbarDomain> {

    private ListView listView;
    /**
     * Base context of the activity, used by the listeners for colour lookups, data access and
     * service refreshes.
     */
    private Context context;
    /**
     * Used only as the argument to Utilities.showOnlyInPRO when a second indicator is switched on.
     */
    private Activity activity;


    public PixbarAdapter(Activity activity, ArrayList<PixbarDomain> pixbars, ListView listView){
        super(activity.getBaseContext(),0, pixbars);
        this.context=activity.getBaseContext();
        this.listView=listView;
        this.activity=activity;
    }

    /**
     * Listener setup runs only when convertView is null, so it happens once per inflated row and
     * is reused for any position the row is later recycled to.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PixbarDomain pixbarDomain=getItem(position);
        final ViewHolder holder;

        if (convertView == null)
        {
           convertView = LayoutInflater.from(getContext()).inflate(R.layout.pixbar_item, parent, false);
           holder = new ViewHolder();
            holder.colorSeekBar=(SeekBar)convertView.findViewById(R.id.colorSeekBar);
            // Listeners read holder fields when they fire, not when they are created, so wiring
            // this one before colorImageView and the indicator views are looked up is fine.
            holder.colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Previews the colour for position i in all three swatches during a drag;
                    // nothing is saved until the touch ends.
                    holder.colorImageView.setBackgroundColor(Utilities.getColorFromPosition(context,i));
                    holder.notifIndicatorImageView.setBackgroundColor(Utilities.getColorFromPosition(context,i));
                    holder.barIndicatorImageView.setBackgroundColor(Utilities.getColorFromPosition(context,i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The saved colour is the one getColorFromPosition returns for the final
                    // progress, which getView maps back with getPositionFromColor when the row is
                    // bound.
                    PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                    holder.pixbarDomain.barColor=Utilities.getColorFromPosition(context,seekBar.getProgress());
                    pixbarDataAccess.setItem(holder.pixbarDomain);
                    Utilities.refreshServicePixbar(context);
                }
            });
            holder.colorImageView=(ImageView) convertView.findViewById(R.id.colorImageView);
            holder.sizeValueTextView=(TextView)convertView.findViewById(R.id.sizeValueTextView);
            holder.sizeSeekBar=(SeekBar)convertView.findViewById(R.id.sizeSeekBar);
            holder.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Progress is zero-based while sizes start at 1dp: progress 0 shows 1dp,
                        // progress 4 shows 5dp.
                        holder.sizeValueTextView.setText((i+1)+"dp");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                        // Same +1 offset as the label, so the saved size matches what the user
                        // last saw; getView subtracts 1 again when binding.
                        holder.pixbarDomain.barSize=seekBar.getProgress()+1;
                        pixbarDataAccess.setItem(holder.pixbarDomain);
                        Utilities.refreshServicePixbar(context);

                    }
                }
            );
            holder.marginValueTextView=(TextView)convertView.findViewById(R.id.marginValueTextView);
            holder.marginSeekBar=(SeekBar)convertView.findViewById(R.id.marginSeekBar);
            holder.marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Margin has no offset: progress 0 shows and saves 0dp.
                        holder.marginValueTextView.setText(i+"dp");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                        holder.pixbarDomain.barMargin=seekBar.getProgress();
                        pixbarDataAccess.setItem(holder.pixbarDomain);
                        Utilities.refreshServicePixbar(context);
                    }
                }
            );
            holder.barIndicatorImageView=(ImageView)convertView.findViewById(R.id.barIndicatorImageView);
            holder.notifIndicatorImageView=(ImageView)convertView.findViewById(R.id.notifIndicatorImageView);
            holder.iconImageView=(ImageView)convertView.findViewById(R.id.iconImageView);
            holder.nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
            holder.settingsImageView=(ImageView)convertView.findViewById(R.id.settingsImageView);
            holder.expandLinearLayout=(LinearLayout)convertView.findViewById(R.id.expandLinearLayout);
            // Tapping the header toggles the settings panel between gone and visible and swaps the
            // arrow icon to match.
            holder.expandLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.settingsLinearLayout.getVisibility()==View.VISIBLE){
                        holder.settingsLinearLayout.setVisibility(View.GONE);
                        holder.settingsImageView.setImageResource(R.drawable.ic_expand_more_white_24dp);
                    } else{
                        holder.settingsLinearLayout.setVisibility(View.VISIBLE);
                        holder.settingsImageView.setImageResource(R.drawable.ic_expand_less_white_24dp);
                    }

                }
            });
            holder.settingsLinearLayout=(LinearLayout)convertView.findViewById(R.id.settingsLinearLayout);
            // A new row starts collapsed; a recycled row keeps its expansion state because getView
            // never resets it.
            holder.settingsLinearLayout.setVisibility(View.GONE);

            holder.indicatorSwitch=(Switch)convertView.findViewById(R.id.indicatorSwitch);
            holder.indicatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Becomes true only when the new switch state may be saved.
                    Boolean puedeHacer=false;
                    PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(getContext());
                    // Turning an indicator off is always allowed. Turning one on is allowed
                    // directly only when no other row has PB_ENABLE_INDICATOR = 1. Otherwise it
                    // depends on Utilities.showOnlyInPRO.
                    if (isChecked){
                        // Another indicator already enabled: only allowed in the PRO version
                        ArrayList<PixbarDomain> listActiveIndicators=pixbarDataAccess.getListItems("PB_ENABLE_INDICATOR = 1","PB_TYPE");
                        // This row's own stored state is not another indicator: binding a row
                        // whose indicator is on runs this listener too.
                        listActiveIndicators.removeIf(active -> active.id.equals(holder.pixbarDomain.id));
                        if (listActiveIndicators==null ||listActiveIndicators.size()==0)
                        {
                            puedeHacer=true;
                        }
                        else
                        {
                            if (Utilities.showOnlyInPRO(activity,"Pixbars FREE only one indicator is allowed.Turn off you already have to set a different indicator.\n\nDonate a small amount to have the Pixbars PREMIUM and enjoy multiple indicators at once.",true)){
                                puedeHacer=true;
                            }
                            else
                            {
                                // Rejected: flipping the switch back fires this listener again
                                // with isChecked false, and that nested call saves
                                // enabledIndicator as false and refreshes the service, while this
                                // outer call saves nothing.
                                holder.indicatorSwitch.setChecked(false);

                            }
                        }
                    }
                    else{
                        puedeHacer=true;
                    }
                    if (puedeHacer){
                        // The record is updated only after the checks above, so a rejected
                        // switch-on never reaches storage from this call.
                        holder.pixbarDomain.enabledIndicator=isChecked;
                        pixbarDataAccess.setItem(holder.pixbarDomain);
                        Utilities.refreshServicePixbar(context);
                    }

                }
            });
            holder.notifShowCheckBox=(CheckBox) convertView.findViewById(R.id.notifShowCheckBox);
            holder.notifShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The checkbox state is saved whether or not the indicator is on; only the
                    // service refresh below depends on enabledIndicator.
                    PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                    holder.pixbarDomain.notifShow=isChecked;
                    pixbarDataAccess.setItem(holder.pixbarDomain);
                    if (isChecked)
                    {
                        holder.notifIndicatorImageView.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.notifIndicatorImageView.setVisibility(View.GONE);
                    }
                    // The service is refreshed only when this row's indicator is enabled.
                    if (holder.pixbarDomain.enabledIndicator)
                    {
                        Utilities.refreshServicePixbar(context);
                    }

                }
            });

            holder.barShowCheckBox=(CheckBox) convertView.findViewById(R.id.barShowCheckBox);
            holder.barShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                    holder.pixbarDomain.barShow=isChecked;
                    if (isChecked)
                    {
                        holder.barIndicatorImageView.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.barIndicatorImageView.setVisibility(View.GONE);
                    }
                    pixbarDataAccess.setItem(holder.pixbarDomain);
                    // Like the notification checkbox, the change is always saved but the service
                    // is refreshed only for an enabled indicator.
                    if (holder.pixbarDomain.enabledIndicator)
                    {
                        Utilities.refreshServicePixbar(context);
                    }

                }
            });

            holder.refreshRateValueTextView=(TextView)convertView.findViewById(R.id.refreshRateValueTextView);
            holder.refreshRateSeekBar=(SeekBar)convertView.findViewById(R.id.refreshRateSeekBar);
            holder.refreshRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Refresh rate is offset by 100: progress 0 shows 100ms, progress 150 shows
                    // 250ms.
                    holder.refreshRateValueTextView.setText((i+100)+"ms");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    PixbarDataAccess pixbarDataAccess=new PixbarDataAccess(context);
                    // Saves with the same +100 offset that the label shows; getView subtracts it
                    // when binding.
                    holder.pixbarDomain.rateMonitoring=seekBar.getProgress()+100;
                    pixbarDataAccess.setItem(holder.pixbarDomain);
                    Utilities.refreshServicePixbar(context);

                }
            }
            );
            // The holder rides on the view's tag so a recycled convertView can recover it below
            // without new findViewById calls.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must come before the setChecked and setProgress calls below: setChecked fires a listener
        // when the state changes, and that listener saves to holder.pixbarDomain, so it writes
        // this record's own value back rather than touching the record previously bound to this
        // row.
        holder.pixbarDomain=pixbarDomain;
        holder.colorImageView.setBackgroundColor(pixbarDomain.barColor);
        // setProgress fires onProgressChanged, which paints the swatches from the position; the
        // next two lines then apply the exact stored colour.
        holder.colorSeekBar.setProgress(Utilities.getPositionFromColor(context,pixbarDomain.barColor));
        holder.barIndicatorImageView.setBackgroundColor(pixbarDomain.barColor);
        holder.notifIndicatorImageView.setBackgroundColor(pixbarDomain.barColor);
        holder.iconImageView.setImageResource(pixbarDomain.type.toDrawable());
        holder.nameTextView.setText(pixbarDomain.type.toString());
        holder.indicatorSwitch.setChecked(pixbarDomain.enabledIndicator);
        holder.notifShowCheckBox.setChecked(pixbarDomain.notifShow);
        // Visibility is set here as well because the checkbox listener does not fire when
        // setChecked leaves the state unchanged, for example on a freshly inflated row.
        if (pixbarDomain.notifShow)
        {
            holder.notifIndicatorImageView.setVisibility(View.VISIBLE);
        }
        else{
            holder.notifIndicatorImageView.setVisibility(View.GONE);
        }
        if (pixbarDomain.barShow)
        {
            holder.barIndicatorImageView.setVisibility(View.VISIBLE);
        }
        else{
            holder.barIndicatorImageView.setVisibility(View.GONE);
        }
        // Set after the visibility lines; if the state changes, the listener repeats the same
        // visibility and saves the record's own value.
        holder.barShowCheckBox.setChecked(pixbarDomain.barShow);
        // Reverses the +1 offset: a stored barSize of 5 becomes progress 4.
        holder.sizeSeekBar.setProgress(pixbarDomain.barSize-1);
        holder.sizeValueTextView.setText(pixbarDomain.barSize+"dp");
        holder.marginSeekBar.setProgress(pixbarDomain.barMargin);
        holder.marginValueTextView.setText(pixbarDomain.barMargin+"dp");
        // Reverses the +100 offset: a stored rateMonitoring of 250 becomes progress 150.
        holder.refreshRateSeekBar.setProgress(pixbarDomain.rateMonitoring-100);
        holder.refreshRateValueTextView.setText(pixbarDomain.rateMonitoring+"ms");
        return convertView;
    }

    /**
     * Per-row cache of looked-up widgets plus the record currently bound to that row.
     */
    private class ViewHolder {
        /**
         * Reassigned on every getView call; all listeners act on this field, so they follow the
         * row as it is recycled to other positions.
         */
        public PixbarDomain pixbarDomain;
        public ImageView colorImageView;
        private ImageView barIndicatorImageView;
        private ImageView notifIndicatorImageView;
        public ImageView iconImageView;
        public TextView nameTextView;
        public ImageView settingsImageView;
        public LinearLayout expandLinearLayout;
        public LinearLayout settingsLinearLayout;
        public Switch indicatorSwitch;
        public CheckBox notifShowCheckBox;
        public CheckBox barShowCheckBox;
        public TextView sizeValueTextView;
        public SeekBar sizeSeekBar;
        public SeekBar colorSeekBar;
        public TextView marginValueTextView;
        public SeekBar marginSeekBar;
        private TextView refreshRateValueTextView;
        private SeekBar refreshRateSeekBar;
    }

}
