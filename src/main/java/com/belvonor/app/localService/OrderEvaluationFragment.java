/*
 * Collects a star rating, optional text and up to six photos for one order, and posts them as an
 * evaluation. The order id comes from the "id" argument. Photos come from the camera or the
 * gallery; compressImage downscales each one into a cache file, and its path is kept in
 * imagePaths, which the grid adapter renders with a trailing add tile. On submit, uploadImage and
 * uploadBitmap upload the photos one after another, and each server URL is appended to
 * uploadedUrls. After the last upload, submit() runs again and sends the rating, the text and the
 * comma-joined URLs; a SUCCESS reply finishes the host activity with result code 21.
 */
package com.belvonor.app.localService;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.MissionTask;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.user.ImagePickerDialog;
import com.belvonor.library.ui.widget.FullyGridLayoutManager;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.widget.ratingview.RatingView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.store.model.Store;
import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.view.Notify;

public class OrderEvaluationFragment extends LoadingFragment {

    private RatingView ratingBar;
    private TextView ratingText;
    private EditText contentEdit;
    private RecyclerView imageRecycler;
    private Button submitButton;

    private ImageAdapter imageAdapter;

    private String orderId;

    /**
     * Star count as a string from "1" to "5"; it is null until a rating is chosen and empty after
     * a score of 0, and submit refuses to post while it is empty.
     */
    private String grade;
    /**
     * Paths of the compressed photo files in display order; both the adapter's image cells and the
     * upload chain index into this list, and the add tile sits at position imagePaths.size().
     */
    private List<String> imagePaths;
    /**
     * Filled in imagePaths order by the upload chain; submit() uploads while this holds fewer URLs
     * than imagePaths, resuming at the first missing one, so a retried submit reuses these URLs.
     */
    private List<String> uploadedUrls;

    /**
     * Target file for the next photo: the camera writes into it and compressImage overwrites it
     * with the downscaled PNG, so createTempFile must set it before either of them runs.
     */
    private File tempFile;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private final int requestCamera = 0x123;
    private final int requestPick = 0x124;
    /**
     * View types the adapter returns for the add tile and for a photo cell.
     */
    private final int viewTypeAdd = 0x101;
    private final int viewTypeImage = 0x102;
    /**
     * Set by the upload handler's result callback and read in its stop callback to decide whether
     * the chain continues; it is reset to false when each upload starts.
     */
    private boolean uploadSuccess = false;
    /**
     * Pieces of the multipart/form-data body that uploadBitmap writes by hand: a part opens with
     * "--", the boundary and CRLF, and the closing line adds a trailing "--".
     */
    private String boundaryPrefix = "--";
    private String lineEnd = "\r\n";
    private String multipartType = "multipart/form-data";
    private String charset = "UTF-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the setup chain initData, findViews, initViews and registerViews in that order;
        // each step needs the one before, e.g. the lists must exist before the adapter reads
        // imagePaths.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v302_fragment_orderevaluation);
        initData();
    }

    private void initData() {
        imagePaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without an "id" argument, orderId stays null.
            if (arguments.containsKey("id")) orderId = arguments.getString("id");
        }
        findViews();
    }

    @Override
    protected void findViews() {
        ratingBar = (RatingView) contentView.findViewById(R.id.evaluationratingBars);
        ratingText = (TextView) contentView.findViewById(R.id.evaluationratingTv);
        contentEdit = (EditText) contentView.findViewById(R.id.evaluationValueEdit);
        imageRecycler = (RecyclerView) contentView.findViewById(R.id.evaluationImageRecycler);
        submitButton = (Button) contentView.findViewById(R.id.evaluationBtnSubmit);
        initViews();
    }

    @Override
    protected void initViews() {
        // Four cells per row; ImageViewHolder gives each cell a quarter of the screen width.
        imageRecycler.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        // Must come after imagePaths is created, because the adapter constructor reads its size to
        // place the add tile.
        imageAdapter = new ImageAdapter();
        imageRecycler.setAdapter(imageAdapter);
        registerViews();
    }

    @Override
    protected void registerViews() {
        ratingBar.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(float lastScore, float currentScore) {
                // The score is cast to int, so 3.5 counts as 3. Each count from 1 to 5 sets a
                // label and the grade string; 0 clears the grade so submit refuses; other values
                // leave both unchanged.
                switch ((int) currentScore) {
                    case 0:
                        grade = "";
                        break;
                    case 1:
                        ratingText.setText("差");
                        grade = "1";
                        break;
                    case 2:
                        ratingText.setText("一般");
                        grade = "2";
                        break;
                    case 3:
                        ratingText.setText("满意");
                        grade = "3";
                        break;
                    case 4:
                        ratingText.setText("很满意");
                        grade = "4";
                        break;
                    case 5:
                        ratingText.setText("强烈推荐");
                        grade = "5";
                        break;
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; the camera branch relies on tempFile having been set by
        // showPicker before the intent started.
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case requestCamera:
                    // The camera saved straight into tempFile; compressImage rewrites that same
                    // file with the downscaled PNG and returns its path.
                    if (tempFile.exists()) {
                        imagePaths.add(compressImage(tempFile.getPath()));
                        imageAdapter.refresh();
                    }
                    break;
                case requestPick:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // Finds the file path of the picked image through the media store's
                            // DATA column; an empty cursor or a null path ends the branch without
                            // adding a photo.
                            String[] filePathColumns = {MediaStore.Images.Media.DATA};
                            Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
                            if (c != null) {
                                String picturePath = null;
                                if (c.moveToFirst()) {
                                    picturePath = c.getString(c.getColumnIndex(filePathColumns[0]));
                                }
                                c.close();
                                if (picturePath == null) {
                                    break;
                                }
                                // A fresh timestamped temp file receives the compressed copy, so
                                // the gallery original is left as it was.
                                createTempFile();
                                tempFile = new File(compressImage(picturePath));
                                if (tempFile.exists()) {
                                    imagePaths.add(tempFile.getPath());
                                    imageAdapter.refresh();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Checks the grade, then either starts or resumes the photo upload chain, or, once every photo
     * has a URL or there are none, posts the evaluation. With two photos and none uploaded: the
     * first call uploads index 0, its handler uploads index 1, and that handler calls submit()
     * again; uploadedUrls.size() is now 2, so the post goes out with evaluationImg "url0,url1".
     * showLoading runs on each entry; the request's onFinish or a failed upload hides it.
     */
    private void submit() {
        if (TextUtils.isEmpty(grade)) {
            Notify.show("您还没有对本次服务打分");
        } else {
            showLoading();
            String content = contentEdit.getText().toString().trim();

            RequestParams params = new RequestParams();
            params.setUrl("http://api.shop.example/hapi/localService/order/orderEvaluate/addOrderEvaluate");
            params.addParam("providerId", Store.getStore().getStoreId());
            params.addParam("orderId", orderId);
            params.addParam("grade", grade);
            params.addParam("memberAccount", User.getUser().getUseraccount());
            // Blank or whitespace-only text is left out of the request.
            if (!TextUtils.isEmpty(content)) {
                params.addParam("contentEvaluation", content);
            }
            if (imagePaths.size() == 0) {
                //do nothing
            } else {
                // While photos remain unuploaded, the upload chain starts at the first missing one
                // and returns; the chain calls submit() again after the last upload, when
                // uploadedUrls holds one URL per path and the post goes ahead.
                if (uploadedUrls.size() < imagePaths.size()) {
                    uploadImage(uploadedUrls.size());
                    return;
                } else {
                    String images = "";
                    int c = uploadedUrls.size();
                    for (int i = 0; i < c; i++) {
                        images = joinImages(images, uploadedUrls.get(i));
                    }
                    params.addParam("evaluationImg", images);
                }
            }

            HttpClient.request(getActivity(), params, new RequestCallback() {
                @Override
                protected void onStart() {

                }

                @Override
                protected void onFail(MissionMessage error) {
                    Notify.show("添加评价失败");
                }

                @Override
                protected void onSuccess(RequestMessage result) {
                    // The generic failure text is shown when the body is empty or not JSON; a
                    // parsed reply whose state is not SUCCESS shows the server's message instead.
                    boolean success = false;
                    String message = "添加评价失败";
                    if (!TextUtils.isEmpty(result.getResult())) {
                        try {
                            JSONObject o = new JSONObject(result.getResult());
                            if (o.optString("state").equalsIgnoreCase("SUCCESS")) {
                                success = true;
                                Notify.show("添加订单评价成功");
                                // Returns result code 21 to the host activity's caller and closes
                                // the host activity.
                                getActivity().setResult(21);
                                getActivity().finish();
                            } else {
                                message = o.optString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!success) {
                        Notify.show(message);
                    }
                }

                @Override
                protected void onFinish() {
                    hideLoading();
                }
            });
        }
    }

    private void jumpToResult() {
        jump(OrderEvaluationResultFragment.class.getName(),
                "评价成功");
        getActivity().finish();
    }

    /**
     * Appends url to a comma-separated list and adds the comma only when source is non-empty: ("",
     * "a") gives "a", and ("a", "b") gives "a,b".
     */
    private String joinImages(String source, String url) {
        if (!TextUtils.isEmpty(source)) {
            source += ",";
        }
        return source + url;
    }

    /**
     * Uploads the photo at index, so photos go up one at a time in list order. compute decodes the
     * file to a Bitmap and returns uploadBitmap's raw reply text, and the handler parses that text
     * for "saveurl". An empty reply, a non-200 status message or a reply without saveurl leaves
     * uploadSuccess false, so stopLoading hides the spinner and ends the chain; a later submit
     * resumes at index uploadedUrls.size().
     */
    private void uploadImage(final int index) {
        MissionTask<String> task = new MissionTask<String>() {

            @Override
            protected String compute() {
                String r = null;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File
                            (imagePaths.get
                                    (index))));
                    r = uploadBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return r;
            }
        };
        task.setHandler(new MissionHandler<String>() {

            @Override
            protected void startLoading() {
                uploadSuccess = false;
            }

            @Override
            protected void handleResult(String result) {
                try {
                    JSONObject o = new JSONObject(result);
                    if (!TextUtils.isEmpty(o.optString("saveurl"))) {
                        uploadedUrls.add(o.optString("saveurl"));
                        uploadSuccess = true;
                    } else {
                        Notify.show("上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void stopLoading() {
                if (uploadSuccess) {
                    // When the last index is reached every photo has a URL, so submit() runs again
                    // and posts; otherwise the next photo starts.
                    if (index == imagePaths.size() - 1) {
                        submit();
                    } else {
                        uploadImage(index + 1);
                    }
                } else {
                    hideLoading();
                }
            }
        });
        HttpClient.execute(getActivity(), task);
    }

    /**
     * Sends the bitmap as one multipart/form-data part named "userfile". It returns the reply body
     * with each line trimmed and joined, a status message for a non-200 reply, or "" for a null
     * bitmap or any exception. The boundary includes the current time in milliseconds, so it
     * changes from call to call.
     */
    public String uploadBitmap(Bitmap submitBitmap) {
        if (submitBitmap == null) {
            return "";
        }
        try {
            String BOUNDARY = "---------------------------" + System.currentTimeMillis();
            URL url = new URL("http://upload.shop.example/api/system/fileUpLoad?bucketName=images");
            HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(url);
            // 允许Input、Output，不使用Cache
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 使用POST方法
            conn.setRequestMethod("POST");
            // 设置http connection属性
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", charset);
            conn.setRequestProperty("Content-Type", multipartType + ";" + "boundary=" +
                    BOUNDARY);
            DataOutputStream dos = new DataOutputStream(
                    conn.getOutputStream());
            // 图片转换为byte数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the bitmap as PNG; Android ignores the quality argument for the lossless
            // PNG format.
            submitBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ByteArrayInputStream fin = new ByteArrayInputStream(baos.toByteArray());
            int bytes = 0;
            // 分隔线
            String separate = boundaryPrefix + BOUNDARY + lineEnd;
            // 头信息
            StringBuilder contentBody = new StringBuilder();
            contentBody.append(separate);
            // 发送Content-Disposition
            contentBody.append(
                    "Content-Disposition: form-data;" + " name=\"" + "userfile" +
                            "\"; filename=\"" + "head.png" + "\"" + lineEnd);
            contentBody.append("Content-Type: image/jpeg; charset=" + charset + lineEnd);
            contentBody.append(lineEnd);
            // 把头信息写出去
            dos.write(contentBody.toString().getBytes());

            // 循环读取上传的字节数据并写出去
            while (true) {
                // Copies the PNG bytes in chunks of at most 4096: 10000 bytes go out as 4096, 4096
                // and 1808.
                int bufferSize2 = fin.available();
                if (bufferSize2 <= 0) {
                    break;
                }
                bufferSize2 = Math.min(bufferSize2, 4096);
                byte[] buffer2 = new byte[bufferSize2];
                bytes = fin.read(buffer2, 0, bufferSize2);
                dos.write(buffer2, 0, bytes);
            }
            // 关闭输入流
            fin.close();
            // This CRLF ends the file part before the closing boundary line is written.
            dos.write(lineEnd.getBytes());
            // 画上结尾标志
            byte[] end_data = (boundaryPrefix + BOUNDARY + boundaryPrefix + lineEnd)
                    .toString()
                    .getBytes();
            dos.write(end_data);
            dos.flush();
            dos.close();

            int res = conn.getResponseCode();
            if (res == 200) {
                // 发布成功
                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                String msg = "";
                // Blank lines are dropped and the rest are trimmed and joined, so a multi-line
                // JSON reply becomes one string for the handler to parse.
                while ((line = in.readLine()) != null) {
                    if (line.length() > 0) {
                        msg += line.trim();
                    }
                }
                return msg;
            } else {
                return "远程服务器连接失败,错误代码:" + res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void removeImage(int index) {
        // Removes the path, then refresh moves the add tile to the new end of the list and rebinds
        // the cells.
        imagePaths.remove(index);
        imageAdapter.refresh();
    }

    private void showPicker() {
        // The temp file is created before the dialog opens so the camera intent can point
        // EXTRA_OUTPUT at it; the gallery branch makes another temp file later for its compressed
        // copy.
        createTempFile();
        ImagePickerDialog dialog = ImagePickerDialog.newInstance();
        dialog.setCallback(new ImagePickerDialog.PickerCallback() {
            @Override
            public void onCamera() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, requestCamera);
            }

            @Override
            public void onGallery() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, requestPick);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void createTempFile() {
        // Names the file after the current time to the second as fourteen digits (yyyyMMddHHmmss).
        // It uses the external cache directory and falls back to the internal one when
        // getExternalCacheDir returns null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        if (getActivity().getExternalCacheDir() == null) {
            tempFile = new File(getActivity().getCacheDir().getPath(), dateString);
        } else {
            tempFile = new File(getActivity().getExternalCacheDir().getPath(), dateString);
        }
    }

    /**
     * 压缩图片
     */
    public String compressImage(String path) {
        // 先只读取图片的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so inSampleSize can be chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 通过图片的实际大小和我想给予的图片大小计算出压缩的参数
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        // The bitmap is fully decoded before tempFile is deleted below, which is what lets the
        // camera path rewrite its own source file.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // The output goes to the current tempFile and replaces it; the returned path is that
        // file's path whether or not the write succeeded.
        File file = new File(tempFile.getPath());
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value does not shrink the file; the size saving
            // comes from the subsampling above.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 50, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Returns 1 when the image fits within reqWidth by reqHeight; otherwise it returns the smaller
     * of the rounded height and width ratios. Example: 1080 wide by 1920 high against 480 by 800
     * gives round(2.4) = 2 and round(2.25) = 2, so 2; 3000 wide by 4000 high gives 5 and
     * round(6.25) = 6, so 5.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 求出要缩放的比例
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.item_home_product_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.item_home_product_delete);

            // Each square cell is a quarter of the screen width less 108; on a 1080-pixel screen
            // that is (1080 - 108) / 4 = 243.
            int width = (DensityUtils.getScreenWidth() - 108) / 4;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                    width);
            productImage.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.setMargins(18, 10, 0, 10);
            itemView.setLayoutParams(itemLayoutParams);
        }
    }

    /**
     * Shows one cell per path followed by an add tile at addPosition, which refresh keeps equal to
     * imagePaths.size(). The count is capped at six: with five photos there are six cells and the
     * sixth is the add tile. After a sixth photo the count stays six and addPosition is 6, outside
     * the list, so the add tile disappears and no more photos can be picked.
     */
    class ImageAdapter extends RecyclerView.Adapter {

        int addPosition = -1;

        public ImageAdapter() {
            addPosition = imagePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public ImageViewHolder createItem(ViewGroup parent, int viewType) {
            return new ImageViewHolder(layoutInflater.inflate(R.layout.v302_item_evaluation_body,
                    null));
        }

        /**
         * The delete listener captures the position at bind time; a removal calls refresh, whose
         * notifyDataSetChanged rebinds every cell so the captured positions match the list again.
         */
        public void bindItem(ImageViewHolder holder, final int position) {
            switch (getItemViewType(position)) {
                case viewTypeAdd:
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.productImage.setImageResource(R.drawable.img_photo_add);
                    holder.productImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPicker();
                        }
                    });
                    break;
                case viewTypeImage:
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeImage(position);
                        }
                    });
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File
                                (imagePaths
                                        .get
                                                (position))));
                        holder.productImage.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return imagePaths.size() + 1 > 6 ? 6 : imagePaths.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == addPosition) {
                return viewTypeAdd;
            } else {
                return viewTypeImage;
            }
        }

        /**
         * Must follow every change to imagePaths so the add tile moves to the new end before the
         * cells are rebound.
         */
        public void refresh() {
            this.addPosition = imagePaths.size();
            notifyDataSetChanged();
        }
    }

}
