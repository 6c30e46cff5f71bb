/*
 * Previews the receipt rows held in the host DialogCreateTemplate's list_widget, reading that list
 * on every call rather than keeping its own. Each card shows the type name and, depending on type,
 * a loaded picture, the QR option or custom text, or an HTML-styled text line; the other types
 * show only their name. Deleting a card removes the row from the host's list directly, notifies
 * the adapter, and asks the host to show its empty state once nothing is left.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_TemplateStruk extends RecyclerView.Adapter<Recycler_TemplateStruk.ViewHolder> {

    private DialogCreateTemplate dialogCreateTemplate;

    public Recycler_TemplateStruk(DialogCreateTemplate dialogCreateTemplate) {
        this.dialogCreateTemplate = dialogCreateTemplate;
    }

    /**
     * Returns the host's own list, so removals here change the host's data and host changes appear
     * after a notify call.
     */
    private ArrayList<TemplateStruk> getList(){
        return dialogCreateTemplate.list_widget;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_templatestruk, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TemplateStruk templateStruk = getList().get(position);

        // Enum name with underscores turned into spaces, e.g. JUDUL_DAN_TEKS shows as "JUDUL DAN
        // TEKS".
        holder.txt_tipe_template.setText(templateStruk.getTipe_struk().toString().replace("_", " "));
        // Both data views are hidden first because holders are reused; each branch below reveals
        // only what its type needs.
        holder.txt_template_data.setVisibility(View.GONE);
        holder.img_template_data.setVisibility(View.GONE);

        // Pictures are loaded only while the host still has an activity to give Picasso.
        if (templateStruk.getTipe_struk() == TemplateTipe.GAMBAR && dialogCreateTemplate.getActivity() != null){
            holder.img_template_data.setVisibility(View.VISIBLE);
            // Cancelling the earlier load and clearing the drawable keep a reused holder from
            // showing, or later receiving, the previous row's picture.
            Picasso.with(dialogCreateTemplate.getActivity()).cancelRequest(holder.img_template_data);
            holder.img_template_data.setImageDrawable(null);
            // An "icon" row loads the app icon unless its URL is "none". Other rows load judul
            // only when it is an https URL; otherwise the picture stays blank.
            if (templateStruk.getText().equals("icon") && !GueUtils.getIconUrl(dialogCreateTemplate.getActivity()).equals("none")){
                Picasso.with(dialogCreateTemplate.getActivity()).load(GueUtils.getIconUrl(dialogCreateTemplate.getActivity())).placeholder(R.drawable.progress_image).into(holder.img_template_data);
            } else {
                if (URLUtil.isHttpsUrl(templateStruk.getJudul())){
                    Picasso.with(dialogCreateTemplate.getActivity()).load(templateStruk.getJudul()).placeholder(R.drawable.progress_image).into(holder.img_template_data);
                }
            }
        } else if (templateStruk.getTipe_struk() == TemplateTipe.QR_CODE){

            holder.txt_template_data.setVisibility(View.VISIBLE);
            // Option 5 is custom text and shows the stored text; other options show their label
            // from getDataPilihan.
            if (templateStruk.getPilihan_opsi() == 5){
                holder.txt_template_data.setText("Kostum Text : " + templateStruk.getText());
            } else {
                holder.txt_template_data.setText(getDataPilihan(templateStruk.getPilihan_opsi()));
            }
        } else if (templateStruk.getTipe_struk() == TemplateTipe.JUDUL_DAN_TEKS){
            holder.txt_template_data.setVisibility(View.VISIBLE);
            setTextFormated(templateStruk, holder.txt_template_data);
        } else if (templateStruk.getTipe_struk() == TemplateTipe.TEKS_BEBAS){
            holder.txt_template_data.setVisibility(View.VISIBLE);
            setTextFormated(templateStruk, holder.txt_template_data);
        }

        holder.card_template_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.img_delete_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter position is read rather than the bound position because
                // earlier deletions shift rows; NO_POSITION means the holder is no longer in the
                // data set.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION){
                    return;
                }
                getList().remove(pos);

                notifyItemRemoved(pos);
                // Asks the rows from pos onward to rebind after the shift.
                notifyItemRangeChanged(pos, getItemCount());

                if (getList().isEmpty()){
                    dialogCreateTemplate.showEmptyData();
                }
            }
        });

    }

    /**
     * Builds the HTML preview. A non-null judul marks a title row, shown as "judul : value"
     * without changing alignment. For example, judul "Kasir", option 2, bold gives
     * "<p>Kasir&nbsp&nbsp&nbsp : &nbsp&nbsp&nbsp <b>Catatan</b></p>". Free-text rows apply their
     * stored alignment instead.
     */
    private void setTextFormated(TemplateStruk templateStruk, TextView txt_template_data){
        String teks = "<p>";
        Spanned spanned = null;

        if (templateStruk.getJudul() != null){
            teks = "<p>" + templateStruk.getJudul() + "&nbsp&nbsp&nbsp : &nbsp&nbsp&nbsp ";
        } else {
            if (templateStruk.getAlignments().equals("right")){
                txt_template_data.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else if (templateStruk.getAlignments().equals("center")){
                txt_template_data.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                txt_template_data.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }

        if (templateStruk.getBold()){
            teks += "<b>";
        }

        if (templateStruk.getUnderline()){
            teks += "<u>";
        }

        if (templateStruk.getFont_size().equals("big")){
            teks += "<big>";
        }

        // Title rows show the custom text for option 5 and the option label otherwise; free-text
        // rows show their stored text.
        if (templateStruk.getJudul() != null && templateStruk.getPilihan_opsi() == 5){
            teks += templateStruk.getText();
        } else {

            if (templateStruk.getJudul() != null){
                teks += getDataPilihan(templateStruk.getPilihan_opsi());
            } else {
                teks += templateStruk.getText();
            }

        }

        if (templateStruk.getFont_size().equals("big")){
            teks += "</big>";
        }

        if (templateStruk.getBold()){
            teks += "</b>";
        }

        if (templateStruk.getUnderline()){
            teks += "</u>";
        }

        teks += "</p>";

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            spanned = Html.fromHtml(teks, Html.FROM_HTML_MODE_COMPACT);
            txt_template_data.setText(spanned);
        } else {
            spanned = Html.fromHtml(teks);
            txt_template_data.setText(spanned);
        }
    }

    /**
     * x must be 0 to 7, matching the spinner labels in DialogWidgetStruk; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getDataPilihan(int x){
        String[] items = new String[]{"Link Invoice", "Nomor Pembayaran", "Catatan", "Resi/token", "Tanggal Transaksi",
                "Kostum teks", "Data Pascabayar/PLN prabayar", "Nama Toko"};
        return items[x];
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    /**
     * Holder created by onCreateViewHolder; it adds nothing to ViewHolder.
     */
    class DataViewHolder extends ViewHolder {

        public DataViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up the card's views once per inflated card, so binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_template_struk;
        TextView txt_tipe_template;
        ImageView img_delete_template;
        TextView txt_template_data;
        ImageView img_template_data;

        public ViewHolder(View itemView) {
            super(itemView);
            card_template_struk = itemView.findViewById(R.id.card_template_struk);
            txt_tipe_template = itemView.findViewById(R.id.txt_tipe_template);
            img_delete_template = itemView.findViewById(R.id.img_delete_template);
            txt_template_data = itemView.findViewById(R.id.txt_template_data);
            img_template_data = itemView.findViewById(R.id.img_template_data);
        }
    }
}
