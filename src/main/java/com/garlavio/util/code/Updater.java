/*
 * Reads a remote version file and, when it names a newer version, downloads an archive and unpacks
 * it over the install folder. The file's first three lines are read as the version, the archive
 * URL and an optional "key=value&key" parameter string. Returns true only after unpacking; every
 * earlier exit returns false.
 */
package com.garlavio.util.code;

import com.google.common.base.Splitter;
import com.odianyun.util.io.FileUtils;
import com.odianyun.util.io.ZIPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.springframework.util.StringUtils;

/**
 * 主程序更新
 *
 */
public class Updater {

    /**
     * Errors are rethrown only in debug mode; otherwise any failure is swallowed and reported as
     * false.
     */
    public static boolean update(String currentPath,String checkUrl,String currentVersion,
                                 boolean debug) throws Exception {

        if (checkUrl == null || checkUrl.trim().length() == 0) {
            checkUrl = "http://203.0.113.20:8000/release/ody-code-generator.version";
        }
        HttpURLConnection conn = (HttpURLConnection)new URL(checkUrl).openConnection();
        BufferedReader br = null;
        try {
            int resCode = conn.getResponseCode();
            if(resCode != 200){
                conn.disconnect();
                return false;
            }
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final String version = br.readLine();

            // Both versions go through VersionUtils.convert2Long. Only a strictly greater remote
            // number goes on, so an equal version returns false.
            long cv = VersionUtils.convert2Long(currentVersion,3);
            long v = VersionUtils.convert2Long(version,3);
            if (v <= cv) {
                return false;
            }
            String updateUrl = br.readLine();
            String params = br.readLine();
            br.close();
            conn.disconnect();

            conn = (HttpURLConnection)new URL(updateUrl).openConnection();
            resCode = conn.getResponseCode();
            if(resCode != 200){
                conn.disconnect();
                return false;
            }

            Map<String,String> paramMap = new HashMap<>();

            // Example: "deleteMeConfigFile&x=1" gives {deleteMeConfigFile=null, x=1}. A part
            // without "=" maps to null, so later checks look at keys, not values.
            if(StringUtils.hasText(params)){
                Iterable<String> it = Splitter.on("&").trimResults().split(params);
                for(String s : it){
                    List<String> kv = Splitter.on("=").trimResults().splitToList(s);
                    if(kv.size()>0){
                        paramMap.put(kv.get(0),kv.size() > 1 ? kv.get(1) : null);
                    }
                }
            }

            File file = new File(currentPath);
            // This check comes after the download is opened but before anything is read or
            // written, so an install in a differently named folder is left untouched.
            if(!Const.CODE_GENERATOR_NAME.equals(file.getName())){
                //main path must be ody-code-generator folder name
                return false;
            }
            // The archive is unpacked into the parent of the install folder.
            ZIPUtils.unzip(conn.getInputStream(),file.getParentFile(), new String[0]);

            // Only the presence of the key matters, not its value.
            if(paramMap.containsKey("deleteMeConfigFile")){
                deleteMeConfigFile(file);
            }

            return true;

        } catch (Exception e) {
            if (debug) {
                throw e;
            }
        }
        finally {
            // Runs on every path. Closing a reader that was already closed above has no further
            // effect.
            conn.disconnect();
            if(br != null){
                br.close();
            }
        }
        return false;
    }


    private static void deleteMeConfigFile(File dir) throws Exception{
        // Uses find(), so the pattern may match anywhere in a file name, not only the whole name.
        String[] filenames = dir.list((d,n) -> Const.ME_CONFIG_FILE_REGEX.matcher(n).find());
        for(String filename : filenames){
            FileUtils.delete(new File(dir,filename));
        }
    }

    /**
     * Runs the updater on its own. The install path is the class loader's root resource path, and
     * debug is true, so errors show up in a dialog.
     */
    public static void main(String[] args) throws Exception{

        boolean isUpdate = false;
        try{

            String checkUrl = "http://203.0.113.20:8000/release/ody-code-generator.version";
            if(args.length >0){
                for(String arg : args){
                    if(arg.startsWith("--updateUrl=")){
                        checkUrl = arg.substring("--updateUrl=".length());
                    }
                }
            }
            isUpdate = update(Main.class.getClassLoader().getResource("").getPath(),checkUrl,Const.VERSION,true);
            if(isUpdate){
                JOptionPane.showMessageDialog(null,"更新成功");
            }else{
                JOptionPane.showMessageDialog(null,"当前已是最新版本");
            }
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,e.getMessage());
            e.printStackTrace();
        }
    }
}
