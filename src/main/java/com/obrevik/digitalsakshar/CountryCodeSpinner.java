/*
 * Shows a fixed list of countries in a spinner, with each row reading as its flag text, two spaces
 * and the country name. The constructors that take attributes build the list with fillCountryList,
 * wrap it in a CountryCodeAdapter and install that adapter. The list and the adapter share one
 * ArrayList, so spinner position N is list index N. CountryModel holds one entry's ISO code, name,
 * dialing prefix and flag text, and the adapter reads only the flag and the name when drawing.
 * Rows are either built in code or inflated from a layout, depending on whether the adapter was
 * given a layout resource.
 */
package com.obrevik.digitalsakshar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class CountryCodeSpinner extends AppCompatSpinner {

    /**
     * Adapter over arrayList, set as the spinner's adapter by the constructors that take
     * attributes.
     */
    private CountryCodeAdapter countryCodeAdapter;
    /**
     * Country entries in display order. Each fillCountryList call replaces it with a new list,
     * which is then handed by reference to the adapter built right after.
     */
    private ArrayList<CountryModel> arrayList;

    /**
     * Only calls the superclass, so the country list stays null and no adapter is set by this
     * constructor.
     */
    public CountryCodeSpinner(Context context) {
        super(context);
    }

    /**
     * Delegates to the three-argument constructor with the platform's default spinner style, which
     * already fills the list and installs an adapter. The lines below then build a new list and
     * adapter and set them again, so the adapter set last is the one in use.
     */
    public CountryCodeSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
        fillCountryList();

        countryCodeAdapter = new CountryCodeAdapter(context, arrayList);
        super.setAdapter(countryCodeAdapter);
    }

    /**
     * The list has to be filled before the adapter is created, because the adapter keeps a
     * reference to the arrayList field as it stands at construction.
     */
    public CountryCodeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillCountryList();

        countryCodeAdapter = new CountryCodeAdapter(context, arrayList);
        super.setAdapter(countryCodeAdapter);
    }

    /**
     * Creates a fresh list of 76 entries whose insertion order is the spinner order. The list runs
     * mostly alphabetically by name, but UAE sits just before United Kingdom rather than among the
     * A entries.
     */
    private void fillCountryList() {
        arrayList = new ArrayList<>();
        arrayList.clear();

        // Arguments are the ISO code, the display name, the dialing prefix with a leading plus,
        // and the flag text drawn before the name. Prefixes are plain strings such as +1242, with
        // no separator inside them.
        arrayList.add(new CountryCodeSpinner.CountryModel("af", "Afghanistan", "+93", "\uD83C\uDDE6\uD83C\uDDEB"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ar", "Argentina", "+54", "\uD83C\uDDE6\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("au", "Australia", "+61", "\uD83C\uDDE6\uD83C\uDDFA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("az", "Azerbaijan", "+994", "\uD83C\uDDE6\uD83C\uDDFF"));
        arrayList.add(new CountryCodeSpinner.CountryModel("bs", "Bahamas", "+1242", "\uD83C\uDDE7\uD83C\uDDF8"));
        arrayList.add(new CountryCodeSpinner.CountryModel("bd", "Bangladesh", "+880", "\uD83C\uDDE7\uD83C\uDDE9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("bm", "Bermuda", "+1441", "\uD83C\uDDE7\uD83C\uDDF2"));
        arrayList.add(new CountryCodeSpinner.CountryModel("bt", "Bhutan", "+975", "\uD83C\uDDE7\uD83C\uDDF9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("bo", "Bolivia", "+591", "\uD83C\uDDE7\uD83C\uDDF4"));
        // Canada and United States both carry +1, and Jersey and United Kingdom both carry +44.
        // Matching a prefix back to an entry can therefore give more than one row, while the ISO
        // code or the position picks exactly one.
        arrayList.add(new CountryCodeSpinner.CountryModel("ca", "Canada", "+1", "\uD83C\uDDE8\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("cn", "China", "+86", "\uD83C\uDDE8\uD83C\uDDF3"));
        arrayList.add(new CountryCodeSpinner.CountryModel("co", "Colombia", "+57", "\uD83C\uDDE8\uD83C\uDDF4"));
        arrayList.add(new CountryCodeSpinner.CountryModel("cz", "Czech Republic", "+420", "\uD83C\uDDE8\uD83C\uDDFF"));
        arrayList.add(new CountryCodeSpinner.CountryModel("dk", "Denmark", "+45", "\uD83C\uDDE9\uD83C\uDDF0"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ec", "Ecuador", "+593", "\uD83C\uDDEA\uD83C\uDDE8"));
        arrayList.add(new CountryCodeSpinner.CountryModel("eg", "Egypt", "+20", "\uD83C\uDDEA\uD83C\uDDEC"));
        arrayList.add(new CountryCodeSpinner.CountryModel("et", "Ethiopia", "+251", "\uD83C\uDDEA\uD83C\uDDF9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("fi", "Finland", "+358", "\uD83C\uDDEB\uD83C\uDDEE"));
        arrayList.add(new CountryCodeSpinner.CountryModel("fr", "France", "+33", "\uD83C\uDDEB\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ge", "Georgia", "+995", "\uD83C\uDDEC\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("de", "Germany", "+49", "\uD83C\uDDE9\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("gr", "Greece", "+30", "\uD83C\uDDEC\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("hk", "Hong Kong", "+852", "\uD83C\uDDED\uD83C\uDDF0"));
        arrayList.add(new CountryCodeSpinner.CountryModel("in", "India", "+91", "\uD83C\uDDEE\uD83C\uDDF3"));
        arrayList.add(new CountryCodeSpinner.CountryModel("id", "Indonesia", "+62", "\uD83C\uDDEE\uD83C\uDDE9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ir", "Iran", "+98", "\uD83C\uDDEE\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("iq", "Iraq", "+964", "\uD83C\uDDEE\uD83C\uDDF6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("il", "Israel", "+972", "\uD83C\uDDEE\uD83C\uDDF1"));
        arrayList.add(new CountryCodeSpinner.CountryModel("it", "Italy", "+39", "\uD83C\uDDEE\uD83C\uDDF9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("jp", "Japan", "+81", "\uD83C\uDDEF\uD83C\uDDF5"));
        arrayList.add(new CountryCodeSpinner.CountryModel("je", "Jersey", "+44", "\uD83C\uDDEF\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("jo", "Jordan", "+962", "\uD83C\uDDEF\uD83C\uDDF4"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ke", "Kenya", "+254", "\uD83C\uDDF0\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("kw", "Kuwait", "+965", "\uD83C\uDDF0\uD83C\uDDFC"));
        arrayList.add(new CountryCodeSpinner.CountryModel("lb", "Lebanon", "+961", "\uD83C\uDDF1\uD83C\uDDE7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("my", "Malaysia", "+60", "\uD83C\uDDF2\uD83C\uDDFE"));
        arrayList.add(new CountryCodeSpinner.CountryModel("mv", "Maldives", "+960", "\uD83C\uDDF2\uD83C\uDDFB"));
        arrayList.add(new CountryCodeSpinner.CountryModel("mx", "Mexico", "+52", "\uD83C\uDDF2\uD83C\uDDFD"));
        arrayList.add(new CountryCodeSpinner.CountryModel("mc", "Monaco", "+377", "\uD83C\uDDF2\uD83C\uDDE8"));
        arrayList.add(new CountryCodeSpinner.CountryModel("mn", "Mongolia", "+976", "\uD83C\uDDF2\uD83C\uDDF3"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ma", "Morocco", "+212", "\uD83C\uDDF2\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("mm", "Myanmar (Burma)", "+95", "\uD83C\uDDF2\uD83C\uDDF2"));
        arrayList.add(new CountryCodeSpinner.CountryModel("np", "Nepal", "+977", "\uD83C\uDDF3\uD83C\uDDF5"));
        arrayList.add(new CountryCodeSpinner.CountryModel("nl", "Netherlands", "+31", "\uD83C\uDDF3\uD83C\uDDF1"));
        arrayList.add(new CountryCodeSpinner.CountryModel("nz", "New Zealand", "+64", "\uD83C\uDDF3\uD83C\uDDFF"));
        arrayList.add(new CountryCodeSpinner.CountryModel("kp", "North Korea", "+850", "\uD83C\uDDF0\uD83C\uDDF5"));
        arrayList.add(new CountryCodeSpinner.CountryModel("no", "Norway", "+47", "\uD83C\uDDF3\uD83C\uDDF4"));
        arrayList.add(new CountryCodeSpinner.CountryModel("om", "Oman", "+968", "\uD83C\uDDF4\uD83C\uDDF2"));
        arrayList.add(new CountryCodeSpinner.CountryModel("pk", "Pakistan", "+92", "\uD83C\uDDF5\uD83C\uDDF0"));
        arrayList.add(new CountryCodeSpinner.CountryModel("pa", "Panama", "+507", "\uD83C\uDDF5\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("pe", "Peru", "+51", "\uD83C\uDDF5\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ph", "Philippines", "+63", "\uD83C\uDDF5\uD83C\uDDED"));
        arrayList.add(new CountryCodeSpinner.CountryModel("pl", "Poland", "+48", "\uD83C\uDDF5\uD83C\uDDF1"));
        arrayList.add(new CountryCodeSpinner.CountryModel("pt", "Portugal", "+351", "\uD83C\uDDF5\uD83C\uDDF9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("qa", "Qatar", "+974", "\uD83C\uDDF6\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ru", "Russia", "+7", "\uD83C\uDDF7\uD83C\uDDFA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("sa", "Saudi Arabia", "+966", "\uD83C\uDDF8\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("sg", "Singapore", "+65", "\uD83C\uDDF8\uD83C\uDDEC"));
        arrayList.add(new CountryCodeSpinner.CountryModel("za", "South Africa", "+27", "\uD83C\uDDFF\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("kr", "South Korea", "+82", "\uD83C\uDDF0\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("es", "Spain", "+34", "\uD83C\uDDEA\uD83C\uDDF8"));
        arrayList.add(new CountryCodeSpinner.CountryModel("lk", "Sri Lanka", "+94", "\uD83C\uDDF1\uD83C\uDDF0"));
        arrayList.add(new CountryCodeSpinner.CountryModel("sd", "Sudan", "+249", "\uD83C\uDDF8\uD83C\uDDE9"));
        arrayList.add(new CountryCodeSpinner.CountryModel("sz", "Swaziland", "+268", "\uD83C\uDDF8\uD83C\uDDFF"));
        arrayList.add(new CountryCodeSpinner.CountryModel("se", "Sweden", "+46", "\uD83C\uDDF8\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("tw", "Taiwan", "+886", "\uD83C\uDDF9\uD83C\uDDFC"));
        arrayList.add(new CountryCodeSpinner.CountryModel("th", "Thailand", "+66", "\uD83C\uDDF9\uD83C\uDDED"));
        arrayList.add(new CountryCodeSpinner.CountryModel("tr", "Turkey", "+90", "\uD83C\uDDF9\uD83C\uDDF7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ug", "Uganda", "+256", "\uD83C\uDDFA\uD83C\uDDEC"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ua", "Ukraine", "+380", "\uD83C\uDDFA\uD83C\uDDE6"));
        arrayList.add(new CountryCodeSpinner.CountryModel("ae", "UAE", "+971", "\uD83C\uDDE6\uD83C\uDDEA"));
        arrayList.add(new CountryCodeSpinner.CountryModel("gb", "United Kingdom", "+44", "\uD83C\uDDEC\uD83C\uDDE7"));
        arrayList.add(new CountryCodeSpinner.CountryModel("us", "United States", "+1", "\uD83C\uDDFA\uD83C\uDDF8"));
        arrayList.add(new CountryCodeSpinner.CountryModel("vi", "US Virgin Islands", "+1340", "\uD83C\uDDFB\uD83C\uDDEE"));
        arrayList.add(new CountryCodeSpinner.CountryModel("vn", "Vietnam", "+84", "\uD83C\uDDFB\uD83C\uDDF3"));
        arrayList.add(new CountryCodeSpinner.CountryModel("zw", "Zimbabwe", "+263", "\uD83C\uDDFF\uD83C\uDDFC"));
    }

    /**
     * A non-static inner class, so each instance holds a reference to the spinner that created it,
     * and instances are created only inside fillCountryList. Its fields can be changed through the
     * setters. The adapter holds these same objects and reads the flag and name each time a row is
     * built, so such a change shows up the next time that row is drawn.
     */
    class CountryModel {
        private String iso;
        private String countryName;
        private String phoneCode;
        private String countryFlag;

        public CountryModel(String iso, String countryName, String phoneCode, String countryFlag) {
            this.iso = iso;
            this.countryName = countryName;
            this.phoneCode = phoneCode;
            this.countryFlag = countryFlag;
        }

        public String getIso() {
            return iso;
        }

        public void setIso(String iso) {
            this.iso = iso;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public void setPhoneCode(String phoneCode) {
            this.phoneCode = phoneCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public String getCountryFlag() {
            return countryFlag;
        }

        public void setCountryFlag(String countryFlag) {
            this.countryFlag = countryFlag;
        }
    }

    /**
     * An inner class, so the getResources() calls in the row builders resolve to the enclosing
     * spinner's resources when loading the round_corner drawable.
     */
    public class CountryCodeAdapter extends ArrayAdapter<CountryModel> {

        private LayoutInflater inflater;
        private Context context;
        /**
         * The same list passed to ArrayAdapter. Both row builders read entries from it by
         * position.
         */
        private ArrayList<CountryModel> arrayList;
        /**
         * Row layout resource. It stays 0 with the two-argument constructor, and 0 makes both row
         * builders create views in code instead of inflating a layout.
         */
        private int resource;

        /**
         * Passes 0 as the layout to ArrayAdapter. The overridden getView and getDropDownView build
         * every row themselves, so the superclass never creates views from that value.
         */
        public CountryCodeAdapter(@NonNull Context context, ArrayList<CountryModel> arrayList) {
            super(context, 0, arrayList);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;
        }

        /**
         * The given layout must contain an AppCompatTextView with id tvCountry, because both row
         * builders look it up and set its text. The text view id passed up to ArrayAdapter is 0.
         */
        public CountryCodeAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<CountryModel> arrayList) {
            super(context, resource, 0, arrayList);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;
            this.resource = resource;
        }

        /**
         * Builds the rows shown while the dropdown list is open.
         */
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return createDropView(position, convertView, parent);
        }

        /**
         * Builds the view for the selected item shown in the closed spinner.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        /**
         * Builds a new view on every call and does not reuse convertView. With no layout resource,
         * it creates a LinearLayoutCompat holding one AppCompatTextView. The text keeps the
         * default alignment and gets padding, unlike the centered selected-item view.
         */
        private View createDropView(int position, View convertView, ViewGroup parent) {
            CountryModel countryModel = arrayList.get(position);
            View holder, mainView;
            AppCompatTextView textView;
            // A resource value of 0 means no layout was given, which is the case for the
            // two-argument constructor.
            if (resource == 0) {
                mainView = new LinearLayoutCompat(context);
                ((LinearLayoutCompat) mainView).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayoutCompat) mainView).setBackgroundColor(Color.WHITE);
                // The text view fills the width and wraps its height, and the setHeight call below
                // then fixes the height.
                textView = new AppCompatTextView(context);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // setHeight and setPadding take pixels. The one-argument setTextSize takes scaled
                // pixels, so the text is 20sp while the row is 100px tall.
                textView.setHeight(100);
                ((LinearLayoutCompat) mainView).setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner));
                // The round_corner drawable set just above replaces the white color as the
                // container's background, because both calls set the same background.
                textView.setTextColor(Color.BLACK);
                textView.setPadding(20, 10, 20, 10);
                textView.setTextSize(20);
                // Row text is the flag text, two spaces, then the name. For example, the "in"
                // entry shows its flag text followed by "  India".
                textView.setText(countryModel.getCountryFlag() + "  " + countryModel.getCountryName());
                ((LinearLayoutCompat) mainView).addView(textView);
                holder = mainView;
            } else {
                // Inflated without attaching it to the parent, because the spinner adds the
                // returned row itself.
                holder = inflater.inflate(resource, parent, false);
                AppCompatTextView tvCountry = holder.findViewById(R.id.tvCountry);
                // Uses the same flag-plus-name text as the code-built row, so both branches read
                // alike.
                tvCountry.setText(countryModel.getCountryFlag() + "  " + countryModel.getCountryName());
            }
            return holder;
        }

        /**
         * Matches createDropView step for step, except that the text is centered and has no
         * padding. The closed spinner uses it for the selected item.
         */
        private View createItemView(int position, View convertView, ViewGroup parent) {

            CountryModel countryModel = arrayList.get(position);
            View holder, mainView;
            AppCompatTextView textView;
            // Same branch rule as in createDropView: a resource of 0 builds the row in code.
            if (resource == 0) {
                mainView = new LinearLayoutCompat(context);
                ((LinearLayoutCompat) mainView).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((LinearLayoutCompat) mainView).setBackgroundColor(Color.WHITE);
                textView = new AppCompatTextView(context);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setHeight(100);
                ((LinearLayoutCompat) mainView).setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner));
                textView.setTextColor(Color.BLACK);
                // Centers the flag and name both ways inside the 100px box, in place of the
                // dropdown's padding.
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setText(countryModel.getCountryFlag() + "  " + countryModel.getCountryName());
                ((LinearLayoutCompat) mainView).addView(textView);
                holder = mainView;
            } else {
                // The layout needs a tvCountry view here too. It is inflated fresh for every call,
                // like the dropdown rows.
                holder = inflater.inflate(resource, parent, false);
                AppCompatTextView tvCountry = holder.findViewById(R.id.tvCountry);
                tvCountry.setText(countryModel.getCountryFlag() + "  " + countryModel.getCountryName());
            }
            return holder;
        }
    }
}
